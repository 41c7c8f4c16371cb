/*
 * Shows the organization's plan choices as a preference screen. When its view is created, the
 * presenter fetches the plan package; the result is indexed by plan name and then used to check a
 * radio button and label the current plan. Checking a radio button copies that plan's plan_cap
 * limits into a private SharedPreferences file. The change listener turns each written key into a
 * progress row, converting milliseconds to days or minutes and bytes to megabytes, and shows a
 * stored 0 as unlimited. The preference file only carries values between these two handlers and is
 * cleared when the fragment is destroyed.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YourPlanFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, SimpleBarConfigurationFactory, YourPlanView {

    /**
     * Private plan-limit store whose change listener is this fragment, registered in onCreate and
     * removed in onDestroy.
     */
    private SharedPreferences preferences;
    /**
     * Set from the checked radio button in onCheckedChanged.
     */
    private String orgType;
    /**
     * Plan JSON objects keyed by their name field and filled by setPackInfo; the map is empty
     * until the fetch completes, so cap lookups made before then return null.
     */
    private Map<String, JSONObject> plansByName;

    /**
     * Created in onCreate and set to null in onDestroy, which is why each lifecycle call checks it
     * for null first.
     */
    private YourPlanPresenter presenter;

    public YourPlanFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference screen already exists here because super.onCreate runs
        // onCreatePreferences; the pack row's radio group reports its changes to onCheckedChanged.
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (prefPack != null)
            prefPack.setOnCheckedChangeListener(this);

        plansByName = new HashMap<String, JSONObject>();
        // Name and mode must be set before getSharedPreferences, or the default preferences file
        // is returned instead of "your_plan_preferences".
        super.getPreferenceManager().setSharedPreferencesName("your_plan_preferences");
        super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        preferences = super.getPreferenceManager().getSharedPreferences();
        // Because the listener is registered here, each value written in onCheckedChanged comes
        // back through onSharedPreferenceChanged to update its row.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Create the presenter
        presenter = new YourPlanPresenterImpl();
        // The presenter takes no initial data.
        presenter.initialize(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_your_plan);

        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        prefPack.setNeedHideView(true);

        // The category title from the XML is used as a lookup key into the org branding strings
        // and is replaced by the result.
        PreferenceCategory meetCategory = (PreferenceCategory) super.getPreferenceScreen().findPreference("meet_category");
        if (meetCategory != null)
            meetCategory.setTitle(OrgBranding.getInstance().getBrandingString(meetCategory.getTitle().toString()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The compare-plan button lives in the fragment layout and is made visible here; its
        // clicks go to onClick.
        view.findViewById(R.id.btn_compare_plan).setOnClickListener(this);
        view.findViewById(R.id.btn_compare_plan).setVisibility(View.VISIBLE);
        // The plan fetch starts only once the view exists, since its callback writes into the
        // preference rows.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view goes means a fetch that finishes later finds no view and does
        // nothing.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        // Clearing the file drops the limits of the last selected plan, so the next instance
        // starts empty; the listener is removed afterwards so this object is no longer called once
        // destroyed.
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stays null when the id matches no branch or the plan is missing from plansByName; in
        // that case nothing is written and the rows keep their old values.
        JSONObject planCap = null;
        // Each radio id maps to one plan name and one org type: single to individual, standard to
        // business, and premium to business-pro.
        if (checkedId == R.id.radio_single) {
            JSONObject planItem = plansByName.get(YourPlanPresenterImpl.KEY_PLAN_INDIVIDUAL);
            if (planItem != null) {
                planCap = planItem.optJSONObject(YourPlanPresenterImpl.KEY_PLAN_CAP);
            }
            orgType = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject planItem = plansByName.get(YourPlanPresenterImpl.KEY_PLAN_BUSINESS);
            if (planItem != null) {
                planCap = planItem.optJSONObject(YourPlanPresenterImpl.KEY_PLAN_CAP);
            }
            orgType = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject planItem = plansByName.get(YourPlanPresenterImpl.KEY_PLAN_BUSINESS_PRO);
            if (planItem != null) {
                planCap = planItem.optJSONObject(YourPlanPresenterImpl.KEY_PLAN_CAP);
            }
            orgType = "belrazo-business-pro-monthly";
        }

        // Each put targets a key that onSharedPreferenceChanged renders; optLong and optInt give 0
        // for a missing field, which the rows then show as unlimited.
        Editor editor = preferences.edit();
        if (planCap != null) {
            editor.putLong(YourPlanPresenterImpl.KEY_BOARD_HISTORY_MAX, planCap.optLong(YourPlanPresenterImpl.KEY_BOARD_HISTORY_MAX));
            editor.putInt(YourPlanPresenterImpl.KEY_USER_INTEGRATIONS_MAX, planCap.optInt(YourPlanPresenterImpl.KEY_USER_INTEGRATIONS_MAX));
            editor.putLong(YourPlanPresenterImpl.KEY_CLIENT_MAX_BODY_SIZE, planCap.optLong(YourPlanPresenterImpl.KEY_CLIENT_MAX_BODY_SIZE));
            editor.putInt(YourPlanPresenterImpl.KEY_SESSION_USERS_MAX, planCap.optInt(YourPlanPresenterImpl.KEY_SESSION_USERS_MAX));
            editor.putLong(YourPlanPresenterImpl.KEY_MEET_DURATION_MAX, planCap.optLong(YourPlanPresenterImpl.KEY_MEET_DURATION_MAX));
        }
        editor.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every branch looks up its row by the same key it just read, and a missing row is
        // ignored.
        if (YourPlanPresenterImpl.KEY_BOARD_HISTORY_MAX.equals(key)) {
            long boardHistoryMax = sharedPreferences.getLong(key, 0);
            // Milliseconds become whole days: 2,592,000,000 / 86,400,000 = 30, shown as progress
            // 30 of 900; any value under one day also gives 0 and takes the unlimited branch.
            int season = (int) (boardHistoryMax / (86400 * 1000));
            ProgressPreference prefBoard = (ProgressPreference) super.findPreference(key);
            if (prefBoard != null) {
                if (season == 0) {
                    prefBoard.setProgress(0, 0);
                    prefBoard.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    prefBoard.setProgress(season, 900);
                    prefBoard.setSummary(String.valueOf(season));
                }
                prefBoard.setUnitText(R.string.Days);
            }
        } else if (YourPlanPresenterImpl.KEY_USER_INTEGRATIONS_MAX.equals(key)) {
            // Shown as a count out of 10, so 4 gives progress 4 of 10.
            int maxUsers = sharedPreferences.getInt(key, 0);
            ProgressPreference prefUsers = (ProgressPreference) super.findPreference(key);
            if (prefUsers != null) {
                if (maxUsers == 0) {
                    prefUsers.setProgress(0, 0);
                    prefUsers.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    prefUsers.setProgress(maxUsers, 10);
                    prefUsers.setSummary(String.valueOf(maxUsers));
                }
                prefUsers.setUnitText(0);
            }
        } else if (YourPlanPresenterImpl.KEY_CLIENT_MAX_BODY_SIZE.equals(key)) {
            long bodySizeLeft = sharedPreferences.getLong(key, 0);
            ProgressPreference prefLeft = (ProgressPreference) super.findPreference(key);
            if (prefLeft != null) {
                if (bodySizeLeft == 0) {
                    prefLeft.setProgress(0, 0);
                    prefLeft.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Bytes become whole megabytes for the summary: 104,857,600 / 1,048,576 = 100.
                    // The bar compares raw bytes with the business-pro cap, so selecting the pro
                    // plan fills it completely.
                    long sizeLeft = bodySizeLeft / 1048576;
                    // The summary and progress are updated only when the business-pro plan has
                    // been loaded.
                    JSONObject planItem = plansByName.get(YourPlanPresenterImpl.KEY_PLAN_BUSINESS_PRO);
                    if (planItem != null) {
                        JSONObject planCap = planItem.optJSONObject(YourPlanPresenterImpl.KEY_PLAN_CAP);
                        long bodySizeMax = planCap.optLong(YourPlanPresenterImpl.KEY_CLIENT_MAX_BODY_SIZE);
                        prefLeft.setProgress(bodySizeLeft, bodySizeMax);
                        prefLeft.setSummary(String.valueOf(sizeLeft));
                    }
                }
                prefLeft.setUnitText(R.string.MB);
            }
        } else if (YourPlanPresenterImpl.KEY_SESSION_USERS_MAX.equals(key)) {
            ProgressPreference prefSessionUsers = (ProgressPreference) super.findPreference(key);
            if (prefSessionUsers != null) {
                int sessionUsersMax = sharedPreferences.getInt(key, 0);
                if (sessionUsersMax == 0) {
                    prefSessionUsers.setProgress(0, 0);
                    prefSessionUsers.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Progress is measured against the business-pro session limit, for example 25
                    // of 100 when that plan allows 100.
                    JSONObject planItem = plansByName.get(YourPlanPresenterImpl.KEY_PLAN_BUSINESS_PRO);
                    if (planItem != null) {
                        JSONObject planCap = planItem.optJSONObject(YourPlanPresenterImpl.KEY_PLAN_CAP);
                        if (planCap != null) {
                            int sessionUsersTotal = planCap.optInt(YourPlanPresenterImpl.KEY_SESSION_USERS_MAX);
                            prefSessionUsers.setProgress(sessionUsersMax, sessionUsersTotal);
                            prefSessionUsers.setSummary(String.valueOf(sessionUsersMax));
                        }
                    }
                }
            }
        } else if (YourPlanPresenterImpl.KEY_MEET_DURATION_MAX.equals(key)) {
            ProgressPreference prefMeetDuration = (ProgressPreference) super.findPreference(key);
            if (prefMeetDuration != null) {
                prefMeetDuration.setTitle(getString(R.string.of_duration_minutes));
                long value = sharedPreferences.getLong(key, 0);
                if (value == 0) {
                    prefMeetDuration.setProgress(0, 0);
                    prefMeetDuration.setSummary(ApplicationDelegate.getString(R.string.Unlimited));
                } else {
                    // Milliseconds become minutes: 2,400,000 / 60,000 = 40, shown as progress 40
                    // of 90.
                    prefMeetDuration.setProgress(value / 60000, 90);
                    prefMeetDuration.setSummary(String.valueOf(value / 60000));
                }
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Action bar for this screen: no left button, and a right button labelled get started.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.your_plan);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.get_started);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar text button only closes the adaptive UI, while compare plan first
        // opens billing and then closes it.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_compare_plan) {
            Navigator.navigateToBilling(getActivity());
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setPackInfo(JSONObject pack) {
        // Expects pack.plan to be an array of objects with a name field; entries with an empty
        // name are skipped, and a repeated name replaces the earlier entry.
        JSONArray plans = pack.optJSONArray(YourPlanPresenterImpl.KEY_PLAN);
        if (plans != null) {
            for (int i = 0; i < plans.length(); i++) {
                JSONObject planItem = plans.optJSONObject(i);
                String planName = planItem.optString(YourPlanPresenterImpl.KEY_NAME);
                if (!TextUtils.isEmpty(planName)) {
                    plansByName.put(planName, planItem);
                }
            }
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void showPlanDetail(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            // Any org type other than the single and free ones, including null, selects premium;
            // the radio ids match those handled by onCheckedChanged.
            if ("belrazo-business-single".equals(orgType))
                prefPack.check(R.id.radio_single);
            else if ("belrazo-business-free".equals(orgType))
                prefPack.check(R.id.radio_standard);
            else
                prefPack.check(R.id.radio_premium);
        }
    }

    @Override
    public void setCurrentPlan(String orgType) {
        PackPreference prefPack = (PackPreference) super.getPreferenceScreen().findPreference("pack");
        if (prefPack != null) {
            // Uses the same mapping as showPlanDetail, inserting the plan's display name into a
            // formatted your-plan string.
            if ("belrazo-business-single".equals(orgType))
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.individual_free)));
            else if ("belrazo-business-free".equals(orgType))
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_free)));
            else
                prefPack.setPlanType(ApplicationDelegate.getString(R.string.your_plan_c176779308026d61088fc8ecd5038fee, ApplicationDelegate.getString(R.string.business_pro)));
        }
    }
}
