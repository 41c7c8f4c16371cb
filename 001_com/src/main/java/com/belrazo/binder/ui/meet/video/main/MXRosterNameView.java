/*
 * Shows one participant's name in a single horizontal row, with an optional presenter mark to its
 * left and the text filling the rest of the row. setName sets the text and shows or hides the
 * mark. updateNameColorForVideoSizie recolours the text from a size class worked out by
 * MXVideoActiveView. The static name size sets both the mark's square and the text height, and
 * getNameHeight exposes it so callers can place this view.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;

/**
 * This View shows Roster Name.
 * If the roster is presenter, display a mark.
 *
 */
public class MXRosterNameView extends LinearLayout {
    private MeetImageView presenterIndicator;
    private TextView nameTextView;
    /**
     * Read once, when the class is loaded, from the application context rather than the view's own
     * context. It is the mark's width and height, the text size in pixels, and the value
     * getNameHeight returns.
     */
    private static final int nameSize = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);

    public MXRosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        presenterIndicator = new MeetImageView(getContext());

        presenterIndicator.setImageResource(R.drawable.liveshare_presenter_indicator);

        // The mark is a nameSize square, and CENTER scaling keeps the drawable unscaled inside it.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(nameSize, nameSize);
        presenterIndicator.setLayoutParams(lps);
        presenterIndicator.setScaleType(ImageView.ScaleType.CENTER);

        addView(presenterIndicator);

        // A width of zero with weight 1 lets the text take all the width the mark leaves, so a
        // long name is cut at the end rather than pushing the mark out.
        LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lps1.weight = 1.0f;
        nameTextView = new TextView(getContext());
        addView(nameTextView);
        nameTextView.setLayoutParams(lps1);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setSingleLine();
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setIncludeFontPadding(false);
        // Pixel units, together with no font padding, keep the text line close to the nameSize the
        // mark and callers assume.
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
    }

    /**
     * Set the display name
     * @param name - the name to be displayed.
     * @param isPresenterOrHost - if the name is presenter/host
     */
    public void setName(String name, boolean isPresenterOrHost) {
        nameTextView.setText(name);
        // GONE rather than INVISIBLE, so a non-presenter name starts at the left edge with no
        // empty gap.
        if (isPresenterOrHost) {
            presenterIndicator.setVisibility(VISIBLE);
        } else {
            presenterIndicator.setVisibility(GONE);
        }
    }

    /**
     * Maps the size class to a colour: 2 gives green, 1 gives white, and any other value (0 from
     * MXVideoActiveView) gives red. For example, a 640x360 video is classed as 2 and shows green.
     */
    public void updateNameColorForVideoSizie(int videoSize) {
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize="+videoSize);
        if(videoSize == 2) {
            nameTextView.setTextColor(Color.GREEN);
        } else if(videoSize == 1) {
            nameTextView.setTextColor(Color.WHITE);
        } else {
            nameTextView.setTextColor(Color.RED);
        }
    }

    /**
     * MXVideoActiveView uses this to place the name view's top edge this many pixels above the
     * bottom margin.
     */
    public static int getNameHeight() {
        return nameSize;
    }
}
