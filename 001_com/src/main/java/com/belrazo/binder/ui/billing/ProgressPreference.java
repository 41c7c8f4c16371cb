/*
 * A usage row with a bar that shows progress out of a total, plus an optional unit label. The
 * setters store their values and call notifyChanged, and onBindViewHolder copies those values into
 * the bar and the label.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.InvertedTextProgressbar;

/**
 * the layout is at <code>layout_progress_pref.xml</code>
 */

public class ProgressPreference extends Preference {

    private InvertedTextProgressbar progressBar;
    private TextView unitTextView;
    /**
     * Zero means no unit. The label is then made invisible but still keeps its space in the row.
     */
    private int unitTextResId;
    private long progress;
    /**
     * The bar's maximum, with the minimum fixed at zero on bind. For example, setProgress(30, 120)
     * shows 30 on a scale from 0 to 120.
     */
    private long total;

    public ProgressPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }

    public ProgressPreference(Context context)
    {
        super(context);
        setupLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        progressBar = (InvertedTextProgressbar) holder.findViewById(R.id.progress);
        if(progressBar != null) {
            progressBar.setMaxProgress(total);
            progressBar.setMinProgress(0L);
            // Both text paints are set to right alignment on every bind, so the bar's normal and
            // inverted text are aligned the same way.
            progressBar.getTextPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.getTextInvertedPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.setProgress(progress);
        }

        unitTextView = (TextView) holder.findViewById(R.id.tv_unit);
        if(unitTextView != null) {
            if(unitTextResId != 0)
                unitTextView.setText(unitTextResId);
            // INVISIBLE rather than GONE, so the row's layout does not shift when a unit is added
            // or removed.
            unitTextView.setVisibility(unitTextResId != 0? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setUnitText(int textResId) {
        this.unitTextResId = textResId;
        notifyChanged();
    }

    /**
     * Progress and total are always replaced together and redrawn through notifyChanged.
     */
    public void setProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
        notifyChanged();
    }

    private void setupLayout(Context context)
    {
        super.setLayoutResource(R.layout.layout_progress_pref);
    }

}
