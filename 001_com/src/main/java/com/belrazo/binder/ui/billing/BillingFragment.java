/*
 * Shows the available plans and what each one includes, as a preference screen, and acts as the
 * BillingView of a BillingPresenterImpl. The presenter fetches a plan package. setPackInfo indexes
 * its plans by name, and showPlanDetail and setCurrentPlan mark the user's own plan. When a plan
 * radio button is checked, onCheckedChanged copies that plan's feature flags and caps into the
 * private "billing_preferences" file. Each changed key then reaches onSharedPreferenceChanged,
 * which redraws icons and progress bars, so that file is the channel between plan data and
 * widgets. The bottom button is hidden on every plan switch and shown again as Upgrade or More
 * info only when the presenter decides. The preference file is wiped in onDestroy.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.belrazo.binder.ui.billing.BillingPresenter.*;

/**
 * The fragment that displays the billing information
 */
public class BillingFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SimpleBarConfigurationFactory, BillingView {

    /**
     * Tag values stored on the bottom button. onClick reads the tag to decide which action a tap
     * performs.
     */
    private static final String ACTION_UPGRADE = "action_upgrade";
    private static final String ACTION_MORE_INFO = "action_more_info";

    /**
     * Created in onCreate and set to null in onDestroy. Every use checks for null, so late calls
     * after destruction do nothing.
     */
    private BillingPresenter presenter;

    /**
     * Handle to the private "billing_preferences" file. Writes to it drive the icon and progress
     * updates through the change listener.
     */
    private SharedPreferences preferences;
    /**
     * Found in onViewCreated. It is null before then, which is why every method that touches it
     * checks first.
     */
    private Button createButton;

    /**
     * Plan objects keyed by their "name" field, filled by setPackInfo. Lookups use the KEY_PLAN_*
     * constants, for example "business-pro".
     */
    private Map<String, JSONObject> plans;

    /**
     * Code of the plan whose radio button was last checked. It keeps its previous value if an
     * unknown id is checked.
     */
    private String selectedPlanCode;
    /**
     * Read from the package top level. Zero means no date was supplied, and setCurrentPlan then
     * clears the limit line.
     */
    private long planLimitStartDate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate of PreferenceFragmentCompat runs onCreatePreferences, so the "pack"
        // preference already exists for the lookup below.
        super.onCreate(savedInstanceState);

        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            prefPack.setOnCheckedChangeListener(this);
        }

        plans = new HashMap<>();
        // The preference manager is pointed at a dedicated private file so the plan values do not
        // mix with other settings.
        super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);

        presenter = new BillingPresenterImpl();
        // The presenter's init data type is Void, so null is the only value it can take. This call
        // registers it for profile callbacks.
        presenter.initialize(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loads the preference layout, then replaces the meet category's title with the branding
        // string looked up using its current text.
        super.addPreferencesFromResource(R.xml.pref_pack_info);

        PreferenceCategory meetCategory = (PreferenceCategory) super.getPreferenceScreen()
                .findPreference("meet_category");
        if (meetCategory != null) {
            meetCategory.setTitle(OrgBranding.getInstance().getBrandingString(
                    meetCategory.getTitle().toString()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button must be found before the presenter is attached, because attaching starts the
        // fetch that later calls hideCreateButton, setUpgrade or setMoreInfo.
        createButton = (Button) view.findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the view before super lets late fetch or send results find no view and be
        // dropped.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // cleanup removes the presenter's profile callback. Clearing the field then makes
            // every later presenter call a no-op.
            presenter.cleanup();
            presenter = null;
        }

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Wipes all stored plan values, so the next time the screen opens it starts from an
            // empty file.
            editor.clear();
            editor.commit();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        JSONObject feature = null;
        JSONObject planCap = null;
        if (checkedId == R.id.radio_single) {
            JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_INDIVIDUAL);
            if (plan != null) {
                feature = plan.optJSONObject(BillingPresenter.KEY_FEATURE);
                planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
            }
            selectedPlanCode = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS);
            if (plan != null) {
                feature = plan.optJSONObject(BillingPresenter.KEY_FEATURE);
                planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
            }
            selectedPlanCode = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS_PRO);
            if (plan != null) {
                feature = plan.optJSONObject(BillingPresenter.KEY_FEATURE);
                planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
            }
            selectedPlanCode = "belrazo-business-pro-monthly";
        }
        SharedPreferences.Editor editor = preferences.edit();
        // optBoolean returns false for a missing flag, so the feature is drawn with its disabled
        // icon.
        if (feature != null) {
            editor.putBoolean(KEY_ADMIN_CONSOLE, feature.optBoolean(KEY_ADMIN_CONSOLE));
            editor.putBoolean(KEY_KICK_USER, feature.optBoolean(KEY_KICK_USER));
            editor.putBoolean(KEY_CSV_IMPORT_USER, feature.optBoolean(KEY_CSV_IMPORT_USER));
            editor.putBoolean(KEY_TRANSFER_BOARD_OWNERSHIP, feature.optBoolean(
                    KEY_TRANSFER_BOARD_OWNERSHIP));
            editor.putBoolean(KEY_DELETE_USER, feature.optBoolean(KEY_DELETE_USER));
            editor.putBoolean(KEY_BRANDING, feature.optBoolean(KEY_BRANDING));
            editor.putBoolean(KEY_USAGE_STATISTICS, feature.optBoolean(KEY_USAGE_STATISTICS));
            editor.putBoolean(KEY_BIZ_DIR, feature.optBoolean(KEY_BIZ_DIR));
            editor.putBoolean(KEY_PRIORITY_SUPPORT, feature.optBoolean(KEY_PRIORITY_SUPPORT));
            editor.putBoolean(KEY_DOMAIN_SSO, feature.optBoolean(KEY_DOMAIN_SSO));
            editor.putBoolean(KEY_LDAP_DIR, feature.optBoolean(KEY_LDAP_DIR));
            editor.putBoolean(KEY_IDENTITY_MANAGEMENT, feature.optBoolean(KEY_IDENTITY_MANAGEMENT));
        }

        // A missing cap comes back from optLong or optInt as 0, which the change handler displays
        // as Unlimited.
        if (planCap != null) {
            editor.putLong(KEY_BOARD_HISTORY_MAX, planCap.optLong(KEY_BOARD_HISTORY_MAX));
            editor.putInt(KEY_USER_INTEGRATIONS_MAX, planCap.optInt(KEY_USER_INTEGRATIONS_MAX));
            editor.putLong(KEY_CLIENT_MAX_BODY_SIZE, planCap.optLong(KEY_CLIENT_MAX_BODY_SIZE));
            editor.putInt(KEY_SESSION_USERS_MAX, planCap.optInt(KEY_SESSION_USERS_MAX));
            editor.putLong(KEY_MEET_DURATION_MAX, planCap.optLong(KEY_MEET_DURATION_MAX));
        }
        // commit writes synchronously, so the listener has seen every changed key before the
        // presenter is told about the new plan.
        editor.commit();

        if(createButton != null) {
            // The button is hidden on every switch. onPlanChanged re-shows it only for the Upgrade
            // or More info cases.
            createButton.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.onPlanChanged(selectedPlanCode);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (KEY_ADMIN_CONSOLE.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_admin_console :
                    R.drawable.billing_admin_console_disable);
        } else if (KEY_BIZ_DIR.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_business_directory :
                    R.drawable.billing_business_directory_disable);
        } else if (KEY_PRIORITY_SUPPORT.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_priority_support :
                    R.drawable.billing_priority_support_disable);
        } else if (KEY_BRANDING.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_branding :
                    R.drawable.billing_branding_disable);
        } else if (KEY_USAGE_STATISTICS.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_usage_statistic :
                    R.drawable.billing_usage_statistic_disable);
        } else if (KEY_CSV_IMPORT_USER.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_csv_user_import :
                    R.drawable.billing_csv_user_import_disable);
        } else if (KEY_TRANSFER_BOARD_OWNERSHIP.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_transfer_binder_ownership :
                    R.drawable.billing_transfer_binder_ownership_disable);
        } else if (KEY_DELETE_USER.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_delete_user :
                    R.drawable.billing_delete_user_disable);
        } else if (KEY_DOMAIN_SSO.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_sso :
                    R.drawable.billing_sso_disable);
        } else if (KEY_IDENTITY_MANAGEMENT.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_identity_management :
                    R.drawable.billing_identity_management_disable);
        } else if (KEY_KICK_USER.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_kick_user_out :
                    R.drawable.billing_kick_user_out_disable);
        } else if (KEY_LDAP_DIR.equals(key)) {
            boolean enabled = sharedPreferences.getBoolean(key, false);
            setPreferenceIcon(key, enabled ? R.drawable.billing_ldap :
                    R.drawable.billing_ldap_disable);
        } else if (KEY_BOARD_HISTORY_MAX.equals(key)) {
            // Stored in milliseconds and shown in days. For example, 7776000000 ms divided by
            // 86400000 gives 90 days, which is drawn against a fixed 900-day scale.
            long value = sharedPreferences.getLong(key, 0);
            // milliseconds per day
            int days = (int) (value / 86400000L);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (days == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    preference.setProgress(days, 900);
                    preference.setSummary(String.valueOf(days));
                }
                preference.setUnitText(R.string.Days);
            }
        } else if (KEY_USER_INTEGRATIONS_MAX.equals(key)) {
            int value = sharedPreferences.getInt(key, 0);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                // Integration counts are drawn against a fixed scale of 10. Passing 0 as the unit
                // resource leaves no unit text.
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    preference.setProgress(value, 10);
                    preference.setSummary(String.valueOf(value));
                }
                preference.setUnitText(0);
            }
        } else if (KEY_CLIENT_MAX_BODY_SIZE.equals(key)) {
            // Stored in bytes. The summary shows whole megabytes, so 104857600 gives 100, while
            // the bar compares raw bytes with the business-pro plan's own cap.
            long value = sharedPreferences.getLong(key, 0);
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // bytes to megabytes
                    long size = value / 1048576L;
                    JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS_PRO);
                    // If the business-pro plan is not loaded, only the MB unit is set and the bar
                    // and summary keep their old values.
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
                        long total = planCap.optLong(KEY_CLIENT_MAX_BODY_SIZE);
                        preference.setProgress(value, total);
                        preference.setSummary(String.valueOf(size));
                    }
                }
                preference.setUnitText(R.string.MB);
            }
        } else if (KEY_SESSION_USERS_MAX.equals(key)) {
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                // The bar is scaled against the business-pro plan's user cap. No unit text is set
                // for this row.
                int value = sharedPreferences.getInt(key, 0);
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    JSONObject plan = plans.get(BillingPresenter.KEY_PLAN_BUSINESS_PRO);
                    if (plan != null) {
                        JSONObject planCap = plan.optJSONObject(BillingPresenter.KEY_PLAN_CAP);
                        if (planCap != null) {
                            int total = planCap.optInt(KEY_SESSION_USERS_MAX);
                            preference.setProgress(value, total);
                            preference.setSummary(String.valueOf(value));
                        }
                    }
                }
            }
        } else if (KEY_MEET_DURATION_MAX.equals(key)) {
            ProgressPreference preference = (ProgressPreference) super.findPreference(key);
            if (preference != null) {
                preference.setTitle(getString(R.string.of_duration_minutes));
                // Stored in milliseconds and shown in minutes. For example, 3600000 becomes 60,
                // drawn against a fixed 90-minute scale.
                long value = sharedPreferences.getLong(key, 0);
                if (value == 0) {
                    preference.setProgress(0, 0);
                    preference.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    preference.setProgress(value / 60 / 1000, 90);
                    preference.setSummary(String.valueOf(value / 60 / 1000));
                }
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.your_plan);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click whose id is R.id.btn_right_text tears the screen down with
        // UIDevice.destroyAdaptiveUI.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_create) {
            String action = (String) createButton.getTag();
            if (presenter != null) {
                // Upgrade first asks the presenter about email verification. The answer comes back
                // through isEmailVerified(boolean).
                if (ACTION_UPGRADE.equals(action)) {
                    checkEmailVerified();
                } else if (ACTION_MORE_INFO.equals(action)) {
                    presenter.sendMoreInfo();
                }
            }
        }
    }

    @Override
    public void setPackInfo(JSONObject pack) {
        JSONArray plansArray = pack.optJSONArray(BillingPresenter.KEY_PLAN);
        if (plansArray != null) {
            for (int i = 0; i < plansArray.length(); i++) {
                JSONObject plan = plansArray.optJSONObject(i);
                String name = plan.optString(BillingPresenter.KEY_NAME);
                if (!TextUtils.isEmpty(name)) {
                    plans.put(name, plan);
                }
            }
        }

        planLimitStartDate = pack.optLong(BillingPresenter.KEY_PLAN_LIMIT_START_DATE);
    }

    @Override
    public void showPlanDetail(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.check(R.id.radio_single);
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.check(R.id.radio_standard);
            } else {
                prefPack.check(R.id.radio_premium);
            }
        }
    }

    @Override
    public void setCurrentPlan(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen()
                .findPreference("pack");
        if (prefPack != null) {
            if ("belrazo-business-single".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        ApplicationDelegate.getString(R.string.individual_free)));
            } else if ("belrazo-business-free".equals(orgType)) {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        ApplicationDelegate.getString(R.string.business_free)));
            } else {
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        ApplicationDelegate.getString(R.string.business_pro)));
            }

            if (planLimitStartDate != 0) {
                prefPack.setPlanLimit(ApplicationDelegate.getString(
                        R.string.the_plan_limitations_will_be_enforced_from, DateUtils
                                .formatDateTime(getContext(), planLimitStartDate,
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
            } else {
                prefPack.setPlanLimit(null);
            }
        }
    }

    @Override
    public void setUpgrade() {
        if (createButton != null) {
            createButton.setText(R.string.Upgrade);
            createButton.setTag(ACTION_UPGRADE);
            createButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMoreInfo() {
        if (createButton != null) {
            createButton.setText(R.string.more_info);
            createButton.setTag(ACTION_MORE_INFO);
            createButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void isEmailVerified(boolean isEmailVerified) {
        if (isEmailVerified) {
            UIDevice.pushFragment(getActivity(), CreateOrgFragment.class, null, false);
        } else {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    getString(R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_),
                    null);
        }
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    /**
     * A key with no matching preference on the screen is silently ignored.
     */
    private void setPreferenceIcon(String key, @DrawableRes int iconResId) {
        Preference preference = super.findPreference(key);
        if (preference != null) {
            preference.setIcon(iconResId);
        }
    }

    /**
     * Forwards to the presenter only while it exists, that is, between onCreate and onDestroy.
     */
    private void checkEmailVerified() {
        if (presenter != null) {
            presenter.isEmailVerified();
        }
    }

    @Override
    public void hideCreateButton() {
        if (createButton != null) {
            createButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSendBusinessProInfoSuccess() {
        MXAlertDialog.showConfirmDialog(getActivity(), getString(R.string.your_plan),
                getString(R.string.the_upgrade_information_about_belrazo_business_pro_was_emailed_to_you),
                R.string.Confirm, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void onSendBusinessProInfoFailed() {

    }
}
