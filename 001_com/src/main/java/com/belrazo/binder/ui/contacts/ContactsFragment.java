/*
 * Builds a searchable contacts list on top of LazyFragment. onCreate reads the fragment arguments
 * (invite type, org membership, preselected invitees) and creates a ContactsPresenterImpl.
 * onCreateViewLazy inflates the optional header rows, and setupViews wires them into the ListView
 * before handing this view to the presenter. The presenter answers through the ContactsView
 * callbacks, which change the ContactsListAdapter and re-run any active filter. A non-zero invite
 * type makes rows checkable invitees, whose changes go to the presenter and are mirrored into the
 * arguments Bundle; otherwise a tap opens a chat or a profile. Navigation goes to an optional
 * OnContactsListener and falls back to pushing fragments directly.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.teams.TeamsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the user's contacts, with header entries for the business directory, teams and device contacts.
 * Contacts can be selected as invitees, messaged directly, or opened in their profile.
 */

public class ContactsFragment extends LazyFragment
        implements View.OnClickListener,
                   AdapterView.OnItemClickListener,
                   SimpleBarConfigurationFactory, ContactsView{

    /**
     * Host callbacks. When one is set, each header tap and profile request goes to it instead of
     * this fragment's own navigate methods. The navigate callbacks receive this fragment's
     * arguments. showContactProfile receives a new Bundle holding an EntityVO under "vo".
     * onContactsDeleted receives the list given to notifyItemsDeleted, which may be null.
     */
    public interface OnContactsListener {
        void navigateToTeams(Bundle arg);
        void navigateToMobile(Bundle arg);
        void showContactProfile(Bundle arg);
        void onContactsDeleted(List<UserContact> deleted);
        void navigateToBizView(Bundle arg);
    }

    private static final Logger logger = LoggerFactory.getLogger(ContactsFragment.class);

    /**
     * Created in onCreate and cleared in onDestroy, so the methods that use it check it for null
     * first.
     */
    private ContactsPresenter presenter;

    /**
     * Inflated in onCreateViewLazy, as either the checkbox layout or the invite-button layout.
     * filterContacts attaches it as a list header only while the query is non-empty, and
     * inviteRowAdded records whether it is attached.
     */
    private View emailInviteRow;
    private ClearableEditText searchEditText;
    private ListView listView;

    //The adapter for contacts
    private ContactsListAdapter adapter;

    // a flag to indicate the email row is add or not
    private boolean inviteRowAdded;
    /**
     * Read once from the "invite_type" argument, defaulting to 0. Zero leaves rows plain; any
     * other value makes them checkable. Types 13, 14 and 15 suppress the teams row. Type 15 also
     * loads invitedMembers and copies checked states across matching rows.
     */
    private int inviteType;
    //Preselected contact objects.
    private List<Object> invitedMembers = null;
    /**
     * Comes from the "is_org_member" argument. Together with the enable_org flag, it decides
     * whether the business directory row is built on first view creation.
     */
    private boolean isOrgMemberFlag;

    /**
     * Vertical container for the business directory, teams, device contacts and google contacts
     * rows, attached to the list as one header. filterContacts detaches it while a query is
     * active, and headerAttached mirrors whether it is attached.
     */
    private LinearLayout headerLayout = null;

    private View googleContactsItem;
    private View deviceContactsItem;
    private View teamsItem;
    private View bizDirectoryItem;
    private boolean headerAttached;

    /**
     * Both providers come from the PartnerServiceFactory and stay null when no factory exists, in
     * which case their header rows are skipped.
     */
    private ContactServiceProvider googleContactsProvider;
    private ContactServiceProvider deviceContactsProvider;

    private OnContactsListener listener;

    /**
     * Arguments are read here, before any view exists, because onCreateViewLazy branches on
     * inviteType and isOrgMemberFlag. Unlike the guarded helper getters, the type-15 branch
     * assumes the arguments Bundle is present.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        if (inviteType == 15) {
            invitedMembers = (List<Object>) Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        isOrgMemberFlag = isOrgMemberArg();

        // Only initialized here; onViewCreate is called at the end of setupViews, once the adapter
        // exists.
        presenter = new ContactsPresenterImpl();
        presenter.initialize(null);

        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            googleContactsProvider = factory.getGoogleContactsProvider();
            deviceContactsProvider = factory.getDeviceContactsProvider();
        }
    }

    public void setOnContactsListener(OnContactsListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the optional header rows but attaches none of them. setupViews decides their final
     * order and listeners. The providers inflate their own rows from this fragment and the shared
     * inflater.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_people_list);

        //We need header component of list view
        headerLayout  = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        if (deviceContactsProvider != null) {
            deviceContactsItem = deviceContactsProvider.onCreateView(this, mInflater);
        }

        if (googleContactsProvider != null) {
            googleContactsItem = googleContactsProvider.onCreateView(this,mInflater);
        }

        // filterContacts later looks up R.id.checkbox or R.id.btn_invite depending on
        // isItemSelectable, so this layout choice must follow the same test.
        if (isItemSelectable()) {
            emailInviteRow = mInflater.inflate(R.layout.row_type_email_selectable, null);
        } else {
            emailInviteRow = mInflater.inflate(R.layout.row_type_email, null);
        }
        //Setup teams view
        if (inviteType != 13 &&
            inviteType != 14 &&
            inviteType != 15 &&
            Flaggr.getInstance().isEnabled(R.bool.enable_teams)) {
            // The teams row exists only when the invite type is not 13, 14 or 15 and the teams
            // flag is enabled.
            teamsItem = mInflater.inflate(R.layout.item_other_contact_list, null);
        }

        //Setup Org view
        if (isOrgMemberFlag && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            // Title falls back to the Business_Directory string when the "org_name" argument is
            // missing or empty. onUserOrgUpdated may later add, retitle or remove this same row.
            bizDirectoryItem = mInflater.inflate(R.layout.item_other_contact_list, null);
            ImageView ivLogo = (ImageView) bizDirectoryItem.findViewById(R.id.iv_logo);
            ivLogo.setImageResource(R.drawable.contacts_cell_business);
            TextView tvTitle = (TextView) bizDirectoryItem.findViewById(R.id.tv_title);
            String orgName = getOrgName();
            if (!TextUtils.isEmpty(orgName)) {
                tvTitle.setText(orgName);
            } else {
                tvTitle.setText(R.string.Business_Directory);
            }
        }

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Lets the providers finish their views, sets the search hint and listeners, then fills
     * headerLayout in a fixed order: business directory, teams, device contacts, google contacts.
     * It attaches the header and creates the adapter. presenter.onViewCreate runs last so any
     * callback it triggers finds the adapter set.
     */
    private void setupViews() {

        if (deviceContactsProvider != null) {
            deviceContactsProvider.onViewCreated();
        }

        if (googleContactsProvider != null) {
            googleContactsProvider.onViewCreated();
        }

        searchEditText = (ClearableEditText) super.findViewById(R.id.search_query);
        // The hint offers email invites only under enable_add_contact, the same flag
        // filterContacts checks before it shows the invite row.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchEditText.setHint( getString(R.string.Search_or_type_email_to_invite) );
        } else {
            searchEditText.setHint( getString(R.string.Search) );
        }
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener()
        {
            @Override
            public void onTextChanged(final String newText)
            {
                // Runs on every change, including a change to empty text, which is how the header
                // block comes back.
                filterContacts(newText);
            }

            @Override public void onTextCleared() { }
        });

        listView = (ListView) super.findViewById(android.R.id.list);
        // Lets focusable children, such as the invite row's checkbox or button, take their own
        // clicks inside list rows.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        if(bizDirectoryItem != null) {
            bizDirectoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);

                    // Business directory and teams taps hide the soft keyboard before navigating;
                    // the device contacts tap does not.
                    if (listener != null) {
                        listener.navigateToBizView(getArguments());
                    } else {
                        navigateToBizView(getArguments());
                    }
                }
            });

            headerLayout.addView(bizDirectoryItem);
        }

        if (teamsItem != null) {
            ImageView ivLogo = (ImageView) teamsItem.findViewById(R.id.iv_logo);
            ivLogo.setImageResource(R.drawable.contacts_cell_team);
            TextView tvTitle = (TextView) teamsItem.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.Teams);
            teamsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);
                    if (listener != null) {
                        listener.navigateToTeams(getArguments());
                    } else {
                        navigateToTeamView(getArguments());
                    }
                }
            });

            headerLayout.addView(teamsItem);
        }

        if (deviceContactsItem != null) {
            deviceContactsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.navigateToMobile(getArguments());
                    } else {
                        navigateToMobileView(getArguments());
                    }
                }
            });

            headerLayout.addView(deviceContactsItem);
        }

        if (googleContactsItem != null) {
            // Added last and given no click listener here, so any tap handling comes from the view
            // its provider built.
            headerLayout.addView(googleContactsItem);
        }

        //add header here
        listView.addHeaderView(headerLayout);
        headerAttached = true;

        // Selectability is fixed when the view is created, from inviteType.
        adapter = new ContactsListAdapter(getActivity());
        adapter.setItemSelectable(isItemSelectable());
        listView.setAdapter(adapter);

        presenter.onViewCreate(this);
    }

    /**
     * Positions count header rows, so the item is read from adapterView.getAdapter(), the list's
     * header-aware adapter, rather than from the ContactsListAdapter. Header rows yield items that
     * are not ContactInfo and are ignored below.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        AndroidUtils.hideSoftKeyboard(ContactsFragment.this.getActivity(), view);
        if (adapter == null) {
            return;
        }
        // While a query is active, headerLayout is detached and the email row is the only header,
        // at position 0. A tap uses the row's trimmed title as the email. Only a valid address is
        // stored as the tag and treated like a checked checkbox; anything else is dropped.
        if(position == 0 && emailInviteRow != null && inviteRowAdded)
        {
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            String text = tvTitle.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(text).matches())
            {
                tvTitle.setTag(text);
                onEmailInviteChecked(tvTitle);
            }
            // We don't want to fall through and present a profile of the item at the 0th position
            // There is no 0th position - its just the header row
            return;
        }

        Object item = adapterView.getAdapter().getItem(position);
        // Selectable mode wins over "start_direct_message", which in turn wins over opening the
        // profile.
        if (item instanceof ContactInfo) {
            if (isItemSelectable()) {
                onContactSelected((ContactInfo) item);
            } else if (isStartDirectMessage()) {
                startChat((ContactInfo) item);
            } else {
                showContactProfile((ContactInfo) item);
            }
        }
    }

    /**
     * Contacts whose toUserObject() is null are ignored. Otherwise the UserObject's object and
     * item ids travel to StartChatFragment as an EntityVO under "vo".
     */
    private void startChat(ContactInfo contact) {
        UserObject userObject = contact.toUserObject();
        if (userObject != null) {
            final Bundle args = new Bundle();

            final EntityVO vo = new EntityVO();
            vo.setObjectId(userObject.getObjectId());
            vo.setItemId(userObject.getId());
            args.putParcelable("vo", Parcels.wrap(vo));
            UIDevice.pushFragment(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
        }
    }

    /**
     * A null list is ignored. Each contact is wrapped, pre-checked against invitedMembers and
     * added with change notification off, so the list sorts and refreshes once at the end instead
     * of once per row.
     */
    @Override
    public void setListItems(final List<UserContact> items) {
        if (items != null) {
            adapter.setNotifyOnChange(false);
            for(UserContact contact : items) {
                ContactInfo<UserObject> info = ContactInfo.wrap(contact);
                markPreselected(contact, info);
                adapter.add(info);
            }
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike setListItems, new rows are not checked against invitedMembers. If a filter string is
     * set, the adapter is re-filtered so the new rows obey the current query; otherwise it is
     * plainly refreshed.
     */
    @Override
    public void notifyItemsAdded(List<UserContact> contacts) {
        adapter.setNotifyOnChange(false);
        if(contacts != null) {
            for (final UserContact item : contacts) {
                adapter.add(ContactInfo.wrap(item));
            }
            adapter.sort();
        }

        if (!TextUtils.isEmpty(adapter.getFilterString())) {
            adapter.filter();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter's contents are untouched; it is only re-filtered or refreshed, and nothing
     * happens for a null list or a missing adapter.
     */
    @Override
    public void notifyItemsUpdated(List<UserContact> contacts) {
        if(contacts!=null && adapter != null){
            if (!TextUtils.isEmpty(adapter.getFilterString())) {
                adapter.filter();
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Removes each contact, re-sorts, then re-filters or refreshes just like notifyItemsAdded. The
     * listener is told even when items is null.
     */
    @Override
    public void notifyItemsDeleted(List<UserContact> items) {
        if (adapter == null) {
            return;
        }
        if(items != null){
            for (final UserContact item : items) {
                adapter.remove(item);
            }
            adapter.sort();
        }

        if (!TextUtils.isEmpty(adapter.getFilterString())) {
            adapter.filter();
        } else {
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onContactsDeleted(items);
        }
    }

    /**
     * Reached after presenter.addContact from the invite button. It opens a new private chat whose
     * InviteesVO holds just the added contact's email.
     */
    @Override
    public void onAddContactSuccess(UserContact userContact) {
        String email = userContact.getEmail();
        InviteesVO vo = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email);
        vo.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

    @Override
    public void onAddContactFailed(int errorCode) {

    }

    /**
     * For invite type 15, the same user can sit in more than one row. Every adapter row whose
     * UserObject id equals the changed contact's takes its checked state. Example: checking user
     * id X in one row also ticks the other rows for id X. The change is then recorded in
     * invitedMembers.
     */
    @Override
    public void onInviteeStateChanged(ContactInfo contactInfo) {
        if (inviteType != 0 && adapter != null) {
            if (inviteType == 15) {
                int count = adapter.getCount();
                for (int idx = 0; idx < count; idx++) {
                    Object userObject = contactInfo.getUserObject();
                    Object existingUserObject = ((ContactInfo) adapter.getItem(idx)).getUserObject();
                    if (userObject instanceof UserObject && existingUserObject instanceof UserObject) {
                        if (((UserObject) userObject).getId().equals(((UserObject) existingUserObject).getId())) {
                            ((ContactInfo) adapter.getItem(idx)).setChecked(contactInfo.isChecked());
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        if (contactInfo != null) {
            updateExistingList(contactInfo.isChecked(), contactInfo);
        }
    }

    /**
     * Title is the Contacts string; both bar buttons are hidden.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration(){
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contacts);
                actionBarView.hideLeftButton();
                actionBarView.hideRightButton();
            }
        };
    }

    /**
     * Only the btn_right_text id reacts, by tearing down the adaptive UI; clicks from other views
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    /**
     * Fallback used when no listener is set. It pushes LocalContactsFragment with this fragment's
     * arguments.
     */
    protected void navigateToMobileView(Bundle args) {
        UIDevice.pushFragment(getActivity(), LocalContactsFragment.class, args,true);
    }

    /**
     * Fallback for the teams row; the fragment is instantiated by class name before it is pushed
     * with the arguments.
     */
    protected void navigateToTeamView(Bundle args) {
        Fragment f = Fragment.instantiate(getActivity(), TeamsFragment.class.getName());
        UIDevice.pushFragment(getActivity(), f, args,true);
    }

    /**
     * Fallback for the business directory row, built the same way as navigateToTeamView.
     */
    protected void navigateToBizView(Bundle args) {
        Fragment f = Fragment.instantiate(getActivity(), BizDirectoryFragment.class.getName());
        UIDevice.pushFragment(getActivity(), f, args, true);
    }

    /**
     * Builds the same "vo" EntityVO as startChat and skips contacts without a UserObject. Without
     * a listener, the profile opens through showAdaptiveUI on the stack activity.
     */
    private void showContactProfile(final ContactInfo contact) {
        UserObject item = contact.toUserObject();
        if (item != null) {
            Bundle args = new Bundle();
            EntityVO vo = new EntityVO();
            vo.setObjectId(item.getObjectId());
            vo.setItemId(item.getId());
            args.putParcelable("vo", Parcels.wrap(vo));
            if (listener != null) {
                listener.showContactProfile(args);
            } else {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ContactProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    /**
     * Each argument getter returns its default (0, false or null) when the fragment has no
     * arguments.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    private boolean isStartDirectMessage() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("start_direct_message", false);
    }

    private boolean isOrgMemberArg() {
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("is_org_member", false);
    }

    private String getOrgName() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("org_name");
    }


    // Filter the adapter based on this query
    private void filterContacts(String query)
    {
        // listView is null until setupViews has run, so early text events are only logged.
        if( listView == null )
        {
            logger.info("mListView is destroyed");
            return;
        }
        // An empty query detaches the email row and reattaches the header block. A non-empty query
        // does the reverse. Example: typing "a" detaches headerLayout and attaches the email row
        // titled "a", with its control disabled because "a" is not an address; clearing the text
        // restores the original headers.
        if(TextUtils.isEmpty(query)) {
            // We have no query, so remove the List header views that we may have added
            if(emailInviteRow != null && inviteRowAdded) {
                listView.removeHeaderView(emailInviteRow);
                inviteRowAdded = false;
            }
            if (headerLayout != null && !headerAttached) {
                listView.addHeaderView(headerLayout);
                headerAttached = true;
            }
        } else {
            //We have query here, remove header views
            if (headerLayout != null && headerAttached) {
                listView.removeHeaderView(headerLayout);
                headerAttached = false;
            }

            // Without enable_add_contact, a query only hides the header block and filters the
            // list.
            if(emailInviteRow != null && Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView tvTitle = (TextView) emailInviteRow.findViewById(R.id.tv_title);
                tvTitle.setText(query);
                if (isItemSelectable()) {
                    CheckBox checkbox = (CheckBox) emailInviteRow.findViewById(R.id.checkbox);
                    checkbox.setChecked(false); // reset
                    // The whole query must match EMAIL_ADDRESS to enable the control. Example:
                    // "bob@" leaves it disabled; a complete address enables it.
                    checkbox.setEnabled(Patterns.EMAIL_ADDRESS.matcher(query).matches());    // enable / disable checkbox
                    checkbox.setTag(query); // store query text in the tag, to be used when the checkbox is clicked

                    // set event listener if email invite row is not currently in list
                    if(!inviteRowAdded) {
                        checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactsFragment.this.onEmailInviteChecked(v);
                            }
                        });
                    }
                } else {
                    Button btnInvite = (Button) emailInviteRow.findViewById(R.id.btn_invite);
                    btnInvite.setEnabled(Patterns.EMAIL_ADDRESS.matcher(query).matches());    // enable / disable button
                    btnInvite.setTag(query); // store query text in the tag, to be used when invite button is clicked

                    // set event listener if email invite row is not currently in list
                    if(!inviteRowAdded) {
                        btnInvite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactsFragment.this.onInviteButtonClicked(v);
                            }
                        });
                    }
                }

                // add email invite row to list view, if it isn't there already
                if(!inviteRowAdded) {
                    listView.addHeaderView(emailInviteRow);
                    inviteRowAdded = true;
                }
            }
        }

        //invoke adapter to do the filter
        if (adapter != null) {
            // The filter runs even for an empty query, which brings back the full list after the
            // search is cleared.
            adapter.setFilterString(query.toString());
            adapter.filter();
        }

        if(isItemSelectable()) {

        }
    }

    private boolean isItemSelectable() {
        return inviteType != 0;
    }

    /**
     * The view's tag holds the address, set by filterContacts or by onItemClick. Clearing the
     * search box fires onTextChanged, which restores the headers and the unfiltered list. The
     * presenter then gets a LocalContact whose name and email are both that address.
     */
    private void onEmailInviteChecked(View v) {
        CharSequence email = (CharSequence)v.getTag();
        if (!TextUtils.isEmpty(email)) {
            searchEditText.setText("");
        }
        if (presenter != null) {
            LocalContact contact = new LocalContact();
            contact.setName(email.toString());
            contact.setEmail(email.toString());
            ContactInfo<LocalContact> info = ContactInfo.wrap(contact);
            presenter.notifyInviteeAdded(info);
        }
    }

    /**
     * Only a non-empty tag reaches the presenter; success comes back through onAddContactSuccess.
     */
    private void onInviteButtonClicked(View v) {
        CharSequence email = (CharSequence)v.getTag();
        if (!TextUtils.isEmpty(email) && presenter != null) {
            presenter.addContact(email.toString());
        }
    }

    /**
     * The row is toggled first, so its new checked state picks whether the presenter hears an add
     * or a removal.
     */
    private void onContactSelected(ContactInfo contact) {
        toggleChecked(contact);
        if (presenter != null) {
            boolean isChecked = contact.isChecked();
            if (isChecked) {
                presenter.notifyInviteeAdded(contact);
            } else {
                presenter.notifyInviteeRemoved(contact);
            }
        }
    }

    private void toggleChecked(ContactInfo<?> child) {
        if (adapter == null || child == null) {
            return;
        }
        boolean checked = child.isChecked();
        child.setChecked(!checked);
        adapter.notifyDataSetChanged();
    }

    /**
     * invitedMembers is filled only for invite type 15. Only EntityVO entries are matched, by
     * comparing their item id with the contact's id; stored local or google contacts never
     * pre-check a row.
     */
    private void markPreselected(UserContact userContact, ContactInfo<?> contactInfo) {
        if (invitedMembers != null) {
            for (Object invitee : invitedMembers) {
                if (invitee instanceof EntityVO) {
                    if (userContact.getId().equals(((EntityVO) invitee).getItemId())) {
                        contactInfo.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Keeps invitedMembers and the "extra_invited_members" argument in step. A removal drops the
     * first matching entry, matched by UserObject id against EntityVO item id, or by email for
     * local and google contacts. The loop stops right after remove(), which is needed because a
     * for-each loop over a changed list would throw. An addition stores a UserObject as an
     * EntityVO with its object and item ids, stores local and google contacts as they are, and
     * drops other types.
     */
    @Override
    public void updateExistingList(boolean add, ContactInfo<?> contactInfo) {
        if (invitedMembers != null) {
            if (!add) {
                for (Object invitee : invitedMembers) {
                    Object userObject = contactInfo.getUserObject();
                    if (invitee instanceof EntityVO && userObject instanceof UserObject) {
                        if (((UserObject) userObject).getId().equals(((EntityVO) invitee).getItemId())) {
                            invitedMembers.remove(invitee);
                            break;
                        }
                    } else if (invitee instanceof LocalContact && userObject instanceof LocalContact) {
                        if (((LocalContact) userObject).getEmail()
                                .equals(((LocalContact) invitee).getEmail())) {
                            invitedMembers.remove(invitee);
                            break;
                        }
                    } else if (invitee instanceof GoogleContact && userObject instanceof GoogleContact) {
                        if (((GoogleContact) userObject).getEmail()
                                .equals(((GoogleContact) invitee).getEmail())) {
                            invitedMembers.remove(invitee);
                            break;
                        }
                    }
                }
            } else {
                Object userObject = contactInfo.getUserObject();
                if (userObject instanceof UserObject) {
                    EntityVO item = new EntityVO();
                    item.setObjectId(((UserObject) userObject).getObjectId());
                    item.setItemId(((UserObject) userObject).getId());
                    invitedMembers.add(item);
                } else if (userObject instanceof LocalContact || userObject
                        instanceof GoogleContact) {
                    invitedMembers.add(userObject);
                }
            }
            // The whole list is wrapped again, so anything reading the arguments later, including
            // onCreate on a recreated fragment, sees the current selection.
            getArguments().remove("extra_invited_members");
            getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
        }
    }

    /**
     * The business directory row is created lazily and inserted at index 0, keeping it first as
     * setupViews orders it. Without an inflater nothing is created. An existing row only gets its
     * logo and title refreshed, with the same org-name fallback as onCreateViewLazy. When the user
     * is not in an org or enable_org is off, the row is removed and forgotten.
     */
    @Override
    public void onUserOrgUpdated(boolean isOrg, String orgName) {
        if (isOrg && Flaggr.getInstance().isEnabled(R.bool.enable_org)) {
            //we need to display Biz Directory
            if(bizDirectoryItem == null && mInflater != null) {
                bizDirectoryItem = mInflater.inflate(R.layout.item_other_contact_list, null);
                if(headerLayout != null && bizDirectoryItem != null) {

                        bizDirectoryItem.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getContext(), v);

                                if (listener != null) {
                                    listener.navigateToBizView(getArguments());
                                } else {
                                    navigateToBizView(getArguments());
                                }
                            }
                        });
                    headerLayout.addView(bizDirectoryItem, 0);
                }
            }
            if (bizDirectoryItem != null) {
                ImageView ivLogo = (ImageView)bizDirectoryItem.findViewById(R.id.iv_logo);
                ivLogo.setImageResource(R.drawable.contacts_cell_business);
                TextView tvTitle = (TextView) bizDirectoryItem.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(orgName)) {
                    tvTitle.setText(orgName);
                } else {
                    tvTitle.setText(R.string.Business_Directory);
                }
            }
        } else {
            if (headerLayout != null && bizDirectoryItem != null) {
                headerLayout.removeView(bizDirectoryItem);
            }
            bizDirectoryItem = null;
        }
    }
}
