/*
 * Shows the device contacts that have email addresses in a list, filters them by the search field
 * and, when the invite type is not 0, lets the user check contacts or a typed email as invitees.
 * onCreate reads the invite type from the arguments, builds a LocalContactsPresenterImpl and hands
 * it the loader manager. onViewCreated attaches this fragment as the presenter's view, then either
 * requests READ_CONTACTS or has the presenter read contacts at once. The presenter answers through
 * setListItems, onAddContactSuccess/onAddContactFailed and onInviteeStateChanged. Checking or
 * unchecking an invitee goes back out through the presenter's
 * notifyInviteeAdded/notifyInviteeRemoved. Typed text also shows a header row for that email,
 * which either adds it as an invitee or starts a chat with it.
 */
package com.belrazo.binder.ui.contacts;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.invitation.InviteMembersFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalContactsFragment extends MXFragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, LocalContactsView,
        OtherContactsListAdapter.OnEventListener, Observer {
    private static final Logger logger = LoggerFactory.getLogger(LocalContactsFragment.class);

    private EditText searchEdit;
    private ListView listView;
    private OtherContactsListAdapter adapter;

    /**
     * Header row for the typed email. It is inflated only when the enable_add_contact flag is on
     * and stays null otherwise, which is why every use checks it.
     */
    private View emailRowView;
    /**
     * True while emailRowView is attached as a list header, so the header is added once and
     * removed only when present.
     */
    private boolean emailViewAdded;
    private LocalContactsPresenter presenter;
    /**
     * 0 means a plain contact list and any other value turns on invite mode; 11 and 15 also get
     * their own handling.
     */
    private int inviteType;

    /**
     * Set only for invite type 15; markIfInvited uses it to pre-check contacts that are already
     * invited, and it stays null for every other type.
     */
    private List<Object> invitedMembers = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inviteType = getInviteType();
        // For type 15 the arguments carry the already-invited members as a Parcels-wrapped
        // parcelable; markIfInvited compares only the elements that are LocalContact.
        if (inviteType == 15) {
            invitedMembers = (List<Object>) Parcels.unwrap(super.getArguments()
                    .getParcelable("extra_invited_members"));
        }

        // The presenter gets the application context and this fragment's loader manager now, but
        // no view until onViewCreated, so the view must be attached before readContacts, which
        // calls showProgress on it.
        presenter = new LocalContactsPresenterImpl(ApplicationDelegate.getContext());
        presenter.initialize(getLoaderManager());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("type_email_view_added", emailViewAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the adapter's images and drops the adapter, so refresh, filtering and the other
        // adapter-guarded paths become no-ops afterwards.
        if (adapter != null) {
            ImageRecycler.recycleAdapterView(adapter);
            adapter = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * Falls back to 0, non-invite mode, when there are no arguments or no invite_type entry.
     */
    protected int getInviteType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        // A freshly inflated list has no header yet, so the flag starts false even if an earlier
        // view had the header attached.
        emailViewAdded = false;
        // The email row is inflated with no parent and is not attached here; onTextChanged adds it
        // as a header once text is typed. The selectable layout has a checkbox for invite mode,
        // the other has an invite button.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            if (isInviteMode()) {
                emailRowView = inflater.inflate(R.layout.row_type_email_selectable, null);
            } else {
                emailRowView = inflater.inflate(R.layout.row_type_email, null);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchEdit = (EditText) view.findViewById(R.id.search_query);
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEdit.setHint(R.string.Search);
        } else {
            searchEdit.setHint(R.string.Search_or_type_email_to_invite);
        }
        searchEdit.addTextChangedListener(this);

        // Items show as selectable only in invite mode, which matches the multiple choice mode set
        // on the list below.
        adapter = new OtherContactsListAdapter(getActivity());
        adapter.setOnEventListener(this);
        adapter.setItemSelectable(isInviteMode());

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });
        if (isInviteMode()) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            /*
             * (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
             *      int)
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                // Of the three scroll states only a fling passes this test, so the adapter is
                // marked as scrolling only while flinging; going idle or back to touch scrolling
                // clears the mark and redraws the rows.
                if (this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setScrolling(true);
                } else {
                    adapter.setScrolling(false);
                    adapter.notifyDataSetChanged();
                }
            }

            /*
             * (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
             *      int, int, int)
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Must come before readContacts below, because the presenter calls showProgress on the
        // attached view.
        presenter.onViewCreate(this);

        // When isPermissionDenied returns true, a rationale is logged if one applies and the
        // permission is requested, so contacts load only through the permission callback (request code 108).
        if (AndroidUtils.isPermissionDenied(getActivity(), Manifest.permission.READ_CONTACTS)) {
            // Should we show an explanation?
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.READ_CONTACTS)) {
                logger.info("Request <READ_CONTACTS> permission");
            }
            // Requested through the fragment, so the answer arrives in this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    AppDefs.REQUEST_CODE_READ_CONTACTS_PERMISSION);
        } else {
            //Read contacts to make the list
            presenter.readContacts();
        }
    }

    /**
     * Only the contacts request code is handled, and contacts load only when the first result is
     * granted; a denied or cancelled request leaves the list empty.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_READ_CONTACTS_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Read contacts to make the list
                    if (presenter != null) {
                        presenter.readContacts();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void setListItems(List<ContactInfo<LocalContact>> contacts) {
        // Null or empty results are ignored, leaving the adapter as it was.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // Pre-checks already-invited contacts before they reach the adapter; this does nothing
        // unless invitedMembers was set for type 15.
        for (ContactInfo<LocalContact> contact : contacts) {
            markIfInvited(contact);
        }

        // Appends the new items to the adapter's items and re-sorts the whole set.
        adapter.addAll(contacts);
        adapter.sort();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The left button reads Skip for invite type 11 (see getBarConfiguration) and closes the
        // adaptive UI; for every other type it acts as Back.
        if (id == R.id.btn_left_text) {
            if (inviteType == 11) {
                UIDevice.destroyAdaptiveUI(getActivity());
            } else {
                onBack();
            }
        } else if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
            // The right button passes this fragment's arguments on to the activity only when the
            // activity implements OnInviteListener; otherwise it only hides the keyboard.
            if (getActivity() instanceof InviteMembersFragment.OnInviteListener) {
                ((InviteMembersFragment.OnInviteListener) getActivity())
                        .onNextButtonClick(getArguments());
            }
        }
    }

    /**
     * When nested in a StackFragment this pops that stack; otherwise it pops the activity's
     * fragment stack.
     */
    protected void onBack() {
        final Fragment fragment = getParentFragment();
        if (fragment instanceof StackFragment) {
            ((StackFragment) fragment).pop();
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    public interface OnMobileContactsListener {
        void onBack();
    }

    /**
     * The title follows the invite type. Types with no case, for example 6 or 9, keep an empty
     * title. The right button stays visible only in invite mode.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            /*
             * (non-Javadoc)
             * @see
             * com.belrazo.binder.ui.base.SimpleBarConfiguration#configure(com.belrazo.binder.ui.
             * widget.ActionBarView)
             */
            @Override
            public void configure(ActionBarView actionbar) {
                // change the title according to the invite type
                String title = "";
                // Reads the type from the arguments again when the bar is configured rather than
                // using the field set in onCreate.
                final int inviteType = getInviteType();
                switch (inviteType) {
                    case 0:
                        title = getString(R.string.Add_Contacts);
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 14:
                        title = getString(R.string.Invite);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        title = getString(R.string.Invite_to_Meet);
                        break;
                    case 4:
                        title = getString(R.string.Invite_to_Binder);
                        break;
                    case 10:
                        title = getString(R.string.Invite_to_Chat);
                        break;
                    case 11:
                        title = getString(R.string.Invite_Contact);
                        break;
                    case 13:
                        title = getString(R.string.Add_Team_Members);
                        break;
                    case 15:
                        title = getString(R.string.Invite);
                        break;
                }
                actionbar.setTitle(title);

                if (inviteType == 11) {
                    actionbar.showLeftButtonAsNormal(R.string.Skip);
                } else {
                    actionbar.showDefaultBackButton(R.string.Back);
                }

                if (!isInviteMode()) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listView != null) {
            // Clearing the text removes the email header if it is attached.
            if (TextUtils.isEmpty(s)) {
                if (emailRowView != null && emailViewAdded) {
                    listView.removeHeaderView(emailRowView);
                    emailViewAdded = false;
                }
            } else {
                if (emailRowView != null) {
                    // update the email view
                    final TextView tvTitle = (TextView) emailRowView.findViewById(R.id.tv_title);
                    // The header title mirrors the raw typed text on every keystroke.
                    tvTitle.setText(s);
                    if (isInviteMode()) {
                        final CheckBox checkBox = (CheckBox) emailRowView.findViewById(R.id.checkbox);
                        // The checkbox is reset on every change and is enabled only when the whole
                        // text matches the email pattern. The text is stored as the tag, and
                        // addEmailContact reads it from there.
                        checkBox.setChecked(false);
                        checkBox.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        checkBox.setTag(s);
                        // A click listener is set only while the header is detached. Later
                        // keystrokes reach the listener through the updated tag, not through a new
                        // listener.
                        if (!emailViewAdded) {
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addEmailContact(v);
                                }
                            });
                        }
                    } else {
                        final Button btnInvite = (Button) emailRowView.findViewById(R.id.btn_invite);
                        // Same rule as the checkbox: the button works only for text that fully
                        // matches an email, and startEmailChat reads the text from its tag.
                        btnInvite.setEnabled(Patterns.EMAIL_ADDRESS.matcher(s).matches());
                        btnInvite.setTag(s);
                        if (!emailViewAdded) {
                            btnInvite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startEmailChat(v);
                                }
                            });
                        }
                    }

                    // On platform versions that forbid adding a header after setAdapter,
                    // addHeaderView throws IllegalStateException. The fallback detaches the
                    // adapter, adds the header and reattaches the adapter.
                    if (!emailViewAdded) {
                        try {
                            listView.addHeaderView(emailRowView);
                            emailViewAdded = true;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();

                            listView.setAdapter(null);
                            listView.addHeaderView(emailRowView);
                            listView.setAdapter(adapter);

                            emailViewAdded = true;
                        }
                    }
                }
            }
        }

        // Filtering runs on every change, including empty text, which sets an empty filter string.
        if (adapter != null) {
            adapter.setFilterString(s.toString());
            adapter.filter();
        }

        if (isInviteMode()) {

        }
    }

    /*
     * (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /*
     * <p>
     * Add a contact with the specified email.
     */
    private void addEmailContact(View v) {
        // The tag holds the typed text, set in onTextChanged or onItemClick.
        CharSequence email = (CharSequence) v.getTag();
        if (TextUtils.isEmpty(email)) {
            return;
        }

        if (presenter != null) {
            // Add it into invited members list.
            LocalContact localContact = new LocalContact();
            // The email serves as both name and address of the new contact. It is announced as an
            // invitee only and is not added to the adapter.
            localContact.setName(email.toString());
            localContact.setEmail(email.toString());
            final ContactInfo<LocalContact> wrapper = ContactInfo.wrap(localContact);
            presenter.notifyInviteeAdded(wrapper);
        }
        // Clearing the field fires onTextChanged with empty text, which removes the email header
        // and resets the filter.
        searchEdit.setText("");
    }

    /**
     * Start one to one chat with the specified input email.
     *
     * @param v the touch view
     */
    private void startEmailChat(View v) {
        // Reads the email from the button tag set in onTextChanged and opens a new private chat
        // with that one address.
        CharSequence email = (CharSequence) v.getTag();
        if (TextUtils.isEmpty(email)) {
            return;
        }

        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email.toString());
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
        // The keyboard is hidden on every tap, even when the adapter is gone and nothing else
        // happens.
        AndroidUtils.hideSoftKeyboard(getActivity(), view);

        if (adapter == null) {
            return;
        }

        // Position 0 is the email header only while it is attached. With the header attached,
        // adapterView.getAdapter() returns the header-wrapping adapter, so getItem still maps the
        // shifted positions to the right contacts.
        if (position == 0) {
            if (emailRowView != null && emailViewAdded) {
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                // The row text is trimmed before matching. A tap on the header with text that does
                // not match is swallowed by the return below, in either mode.
                String s = tvTitle.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    tvTitle.setTag(s);
                    addEmailContact(tvTitle);
                }
                return;
            }
        }

        // The header, and any item that is not a ContactInfo, ends here without action.
        final Object target = adapterView.getAdapter().getItem(position);
        if (!(target instanceof ContactInfo<?>)) {
            return;
        }

        ContactInfo<?> groupChild = (ContactInfo<?>) target;
        if (isInviteMode()) {
            toggleInvitee(groupChild);
        } else {
            onContactSelected(groupChild);
        }
    }

    @Override
    public void onInvite(ContactInfo contact) {
        if (contact == null) {
            return;
        }

        String email = contact.getEmail();

        if (TextUtils.isEmpty(email)) {
            return;
        }

        if (presenter != null) {
            presenter.addContact(email, contact.getDisplayName(), null);
        }
    }

    private void onContactSelected(ContactInfo<?> contact) {

    }

    /**
     * The checked state is flipped first and then read back, so a newly checked contact is
     * reported as added and an unchecked one as removed.
     */
    private void toggleInvitee(ContactInfo contact) {
        toggleChecked(contact);

        if (presenter != null) {
            boolean checked = contact.isChecked();
            if (checked) {
                presenter.notifyInviteeAdded(contact);
            } else {
                presenter.notifyInviteeRemoved(contact);
            }
        }
    }

    private boolean isInviteMode() {
        return inviteType != 0;
    }

    /**
     * Redraws the list so the checkbox shows the flipped state; does nothing when the adapter is
     * gone or the contact is null.
     */
    private void toggleChecked(ContactInfo child) {
        if (adapter == null || child == null) {
            return;
        }

        boolean checked = child.isChecked();
        child.setChecked(!checked);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddContactSuccess(UserContact contact) {
        // Opens a private chat with the added contact's email and then returns the UI to its root
        // view.
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email.toString());
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);

        UIDevice.showRootView(getActivity());
    }

    @Override
    public void onAddContactFailed(int errorCode) {
        // The error code is not used; failure only returns the UI to its root view.
        UIDevice.showRootView(getActivity());
    }

    @Override
    public void onInviteeStateChanged(ContactInfo contactInfo) {
        // Ignored outside invite mode. The loop copies the checked state to the first adapter item
        // whose LocalContact email equals the changed contact's. Later items with the same email
        // keep their state, and the list is redrawn even when nothing matched.
        if (inviteType == 0 || null == adapter)
            return;

        LocalContact lc1 = null, lc2 = null;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {
            Object userObj1 = contactInfo.getUserObject();
            Object userObj2 = ((ContactInfo<LocalContact>) adapter.getItem(i)).getUserObject();
            if (userObj1 instanceof LocalContact && userObj2 instanceof LocalContact) {
                lc1 = (LocalContact) userObj1;
                lc2 = (LocalContact) userObj2;
                if (lc1.getEmail().equals(lc2.getEmail())) {
                    adapter.getItem(i).setChecked(contactInfo.isChecked());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the contact when any LocalContact among the invited members has an equal email. It
     * never unchecks, and members of other types are skipped.
     */
    private void markIfInvited(ContactInfo<?> contact) {
        if (invitedMembers == null) {
            return;
        }

        for (Object user : invitedMembers) {
            if (user instanceof LocalContact) {
                LocalContact lc1 = (LocalContact) contact.getUserObject();
                LocalContact lc2 = (LocalContact) user;
                if (lc1.getEmail().equals(lc2.getEmail())) {
                    contact.setChecked(true);
                }
            }
        }
    }
}
