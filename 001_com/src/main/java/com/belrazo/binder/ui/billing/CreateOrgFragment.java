/*
 * A settings-style screen for creating an organization: the user types a name, which is stored
 * under "org_name" in its own private preference file, and picks members through a separate invite
 * screen. The chosen members come back through the presenter's event subscription into
 * setListItems, which rebuilds the member rows. setListItems also shows the Create button only
 * once the count, including the current user, reaches three. Create passes the stored name and the
 * invitees to the presenter, which drives showProgress, hideProgress and finally onClose. The
 * presenter is created and subscribed in onCreate, bound to this view in onViewCreated, and
 * unbound in onDestroyView. onDestroy clears the stored name, unsubscribes the presenter and drops
 * it.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrgFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener, SimpleBarConfigurationFactory, CreateOrgView {

    private static final Logger logger = LoggerFactory.getLogger(CreateOrgFragment.class);

    /**
     * Backing store for this screen's preferences. The name field writes "org_name" here, and
     * createOrg reads it back.
     */
    private SharedPreferences preferences;
    private IconTextPreference inviteMembersPref;
    private CreateOrgPresenter presenter;
    /**
     * The member list last received from the presenter, not counting the current user. It stays
     * null until the first setListItems call, and it feeds the button state, the preselection sent
     * to the invite screen, and createOrg.
     */
    private List<ContactInfo<?>> invitees;
    /**
     * Captured in configure so that setListItems can toggle the right button later. It is null
     * until the bar is configured, so configure also checks the count itself.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name and mode must be set before getSharedPreferences is read on the next
        // lines. Otherwise the fields from pref_create_org would be read from and written to a
        // different store.
        super.getPreferenceManager().setSharedPreferencesName("new_org_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        // Keeps the name row's summary in step with what was typed. It is unregistered in
        // onDestroy.
        preferences.registerOnSharedPreferenceChangeListener(this);

        presenter = new CreateOrgPresenterImpl();
        // The presenter subscribes to the event bus in initialize, so it can receive picked
        // members independently of whether this view is attached.
        presenter.initialize(null);

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        super.addPreferencesFromResource(R.xml.pref_create_org);

        // The XML must declare "invite_members" as an IconTextPreference, because it is cast and
        // then used without a null check. setListItems keeps this same instance and re-adds it at
        // the top.
        inviteMembersPref = (IconTextPreference) super.findPreference("invite_members");
        inviteMembersPref.setAccessory(true);
        inviteMembersPref.setOnPreferenceClickListener(this);

        PreferenceCategory category= (PreferenceCategory) super.findPreference("members_category");
        if(category != null) {
            // Starts at 1 because, before anyone is invited, the only member is the current user.
            category.setTitle(ApplicationDelegate.getString(R.string.members_x, 1));
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // From here on, presenter results and bus events can reach this fragment. Until then
            // the presenter's view is null and its updates are skipped.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches before super, so results that arrive after the view is gone are dropped by the
        // presenter's null checks.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Blanks the stored name so a later visit starts empty, since the preference file outlives
        // this fragment. This write happens while the change listener is still registered.
        SharedPreferences.Editor editor = preferences.edit().putString("org_name", "");
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

        preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the name is mirrored into its row's summary; changes to any other key are ignored.
        if ("org_name".equals(key)) {
            Preference pref = super.findPreference(key);
            if (pref != null) {
                pref.setSummary(sharedPreferences.getString(key, ""));
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("invite_members".equals(preference.getKey())) {
            Bundle param = new Bundle() ;
            param.putInt("invite_type", 15);
            // Turns the current invitees back into what the invite screen takes as already picked.
            // A UserObject becomes an EntityVO holding its id and object id, local and Google
            // contacts are passed as they are, and any other kind is dropped. With no invitees the
            // list is sent empty.
            List<Object> invited = new ArrayList<Object>();
            if(invitees != null) {
                for(ContactInfo<?> obj : invitees) {
                    if(obj.getUserObject() instanceof UserObject) {
                        UserObject object = (UserObject)obj.getUserObject();
                        EntityVO entityVO = new EntityVO();
                        entityVO.setItemId(object.getId());
                        entityVO.setObjectId(object.getObjectId());
                        invited.add(entityVO);
                    } else if (obj.getUserObject() instanceof LocalContact) {
                        invited.add((LocalContact)obj.getUserObject());
                    } else if (obj.getUserObject() instanceof GoogleContact) {
                        invited.add((GoogleContact)obj.getUserObject());
                    }
                }
            }
            param.putParcelable("extra_invited_members", Parcels.wrap(invited));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), param);
        }
        // Returning false leaves the click unconsumed, so the preference's default handling still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left text button goes back without creating anything, and the right one attempts
        // creation.
        if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        } else if (id == R.id.btn_right_text) {
            createOrg();
        }
    }

    @Override
    public void onClose() {
        // Called by the presenter only after both creation and the invitations succeed.
        UIDevice.popFragment(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionBar = actionbar;
                actionbar.setTitle(R.string.create_org);
                actionbar.showDefaultBackButton(R.string.Back);
                // The count adds 1 for the current user, so the button is hidden until there are
                // at least two invitees. For example, one invitee gives 1 + 1 = 2 < 3, so it is
                // hidden. This branch only hides the button; showing it is left to setListItems.
                if(invitees == null || invitees.size() + 1 < 3) {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void setListItems(final List<ContactInfo<?>> _invitees) {
        invitees = _invitees;
        PreferenceCategory category= (PreferenceCategory) super.findPreference("members_category");
        if(category != null) {
            category.removeAll();
            category.addPreference(inviteMembersPref);
            if(_invitees != null) {
                if (category != null) {
                    int count = _invitees.size() + 1; // add myself
                    category.setTitle(ApplicationDelegate.getString(R.string.members_x, count));
                    if(count < 3) {
                        category.setSummary(R.string.minimal_3_members);
                        if(actionBar != null)
                            actionBar.hideRightButton();
                    } else {
                        category.setSummary(null);
                        if(actionBar != null)
                            actionBar.showRightButtonAsNormal(R.string.Create);
                    }
                }
                for (ContactInfo obj : _invitees) {
                    category.addPreference(createMemberPreference(obj));
                }
            }

        }
    }

    /**
     * Builds one member row by contact type. Types 3 and 4 are converted with toUserObject and
     * show the display name, the email as summary, and an avatar made from the picture path and
     * initials. Types 1 and 2 show only the email as title, and only when their user object is
     * non-null. A null contact, any other type, or a null user object yields an empty row.
     */
    private Preference createMemberPreference(ContactInfo contactInfo) {
        MemberPreference pref = new MemberPreference(getContext());
        if(contactInfo == null) return pref;
        if(contactInfo.getType() == 3
                || contactInfo.getType() == 4) {
            UserObject user = contactInfo.toUserObject();
            if(user != null) {
                pref.setTitle(UserNameUtil.getDisplayName(user));
                pref.setSummary(contactInfo.getEmail());
                pref.setAvatarPath(user.getPicture2x(), UserNameUtil.getInitials(user));
            }
        } else if (contactInfo.getType() == 1) {
            LocalContact user = (LocalContact)contactInfo.getUserObject();
            if(user != null) {
                pref.setTitle(contactInfo.getEmail());
            }
        } else if (contactInfo.getType() == 2) {
            GoogleContact user = (GoogleContact)contactInfo.getUserObject();
            if(user != null) {
                pref.setTitle(contactInfo.getEmail());
            }
        }
        return pref;
    }

    /**
     * Reads the name from the preference map, so the value must have been stored as a String. An
     * empty or missing name, or a presenter already dropped, makes the tap do nothing and show no
     * message.
     */
    private void createOrg() {
        if(preferences != null && preferences.getAll() != null) {
            String orgName = (String) preferences.getAll().get("org_name");
            if (presenter!= null && !TextUtils.isEmpty(orgName))
            {
                presenter.createOrg(orgName, invitees);
            }
        }
    }
    @Override
    public void showProgress() {
        // Shown and dismissed by the presenter around each of its two network calls.
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }
}
