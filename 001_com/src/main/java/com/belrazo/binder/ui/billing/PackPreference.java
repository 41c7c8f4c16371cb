/*
 * A plan row with a plan-type label, a limits label and a radio group. Values given before the row
 * is bound are kept in fields and applied in onBindViewHolder, so callers may set them at any
 * time. A flag can also hide the radio group and the limits label, leaving only the plan type with
 * extra padding.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The layout is at <code>layout_pack_pref.xml</code>
 */

public class PackPreference extends Preference {

    private TextView tvPlanType;
    private TextView tvPlanLimit;
    private RadioGroup radioGroup;

    /**
     * Read on every bind. Setting it does not itself trigger a rebind, so it takes effect on the
     * next bind unless hideViews is called directly.
     */
    public boolean isNeedHideView() {
        return needHideView;
    }

    public void setNeedHideView(boolean needHideView) {
        this.needHideView = needHideView;
    }

    private boolean needHideView=false;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;

    public PackPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    public PackPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    public PackPreference(Context context)
    {
        super(context);
        setupLayout(context);
    }

    /**
     * Attached to the radio group in onBindViewHolder, so it must be set before the row is bound
     * to affect the current view.
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Before the row is bound, the choice is kept and made when it is.
     */
    public void check(int btnResId) {
        if(radioGroup == null) checkedId = btnResId;
        if(radioGroup != null) {
            radioGroup.check(btnResId);
        }
    }



    /**
     * Every step needs a bound row. Before the first bind this does nothing, which is why the flag
     * is checked again in onBindViewHolder.
     */
    public void hideViews(){
        if(radioGroup!=null){
            radioGroup.setVisibility(View.GONE);
        }
        if(radioGroup!=null){
            tvPlanLimit.setVisibility(View.GONE);
        }
        if(radioGroup!=null){
            tvPlanType.setPadding(0,dpToPx(12),0, dpToPx(18));
        }

    }

    /**
     * The result is truncated to an int. For example, at a display density of 2.0, 12 dp gives 24
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // All views are looked up again on each bind, because the holder may belong to a recycled
        // row.
        radioGroup = (RadioGroup)holder.findViewById(R.id.radio_group_pack);
        if(radioGroup != null) {
            // Attached before the posted check so that the deferred choice is reported to the
            // listener.
            radioGroup.setOnCheckedChangeListener(checkedChangeListener);
            final RadioGroup group = radioGroup;
            // A choice made before the bind is made once, after the list's layout pass, as the
            // listener updates other rows.
            group.post(new Runnable() {
                @Override
                public void run() {
                    if (checkedId != 0) group.check(checkedId);
                    // Cleared so that a later rebind does not force the earlier choice back over
                    // one the user has since made.
                    checkedId = 0;
                }
            });
        }
        tvPlanType =(TextView) holder.findViewById(R.id.tv_your_plan);
        tvPlanLimit =(TextView) holder.findViewById(R.id.tv_plan_limitations);
        // Reapplies the stored texts to the freshly bound views.
        setPlanType(planType);
        setPlanLimit(planLimit);

        if(isNeedHideView()){
            hideViews();
        }

    }
    public void setPlanType(String plan){
        // Empty text keeps the current label; before binding the text is kept for the bind.
        planType = plan;
        if(tvPlanType!=null && !TextUtils.isEmpty(plan)){
            tvPlanType.setText(plan);
        }
    }
    /**
     * Unlike setPlanType, an empty value here hides the limits label instead of keeping its old
     * text. Before the row is bound, the value is only stored.
     */
    public void setPlanLimit(String plan){
        planLimit = plan;
        if(tvPlanLimit!=null ){
            if(!TextUtils.isEmpty(plan)){
                tvPlanLimit.setText(plan);
                tvPlanLimit.setVisibility(View.VISIBLE);
                }else{
                tvPlanLimit.setVisibility(View.GONE);
            }

        }
    }



    private void setupLayout(Context context)
    {
        super.setLayoutResource(R.layout.layout_pack_pref);
    }

    /**
     * Zero means no pending choice is waiting for the first bind.
     */
    private int checkedId;
    private String planType;
    private String planLimit;
}
