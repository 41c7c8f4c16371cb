/*
 * Emoji-capable auto-complete field for mentions. Filtering uses only the text from the last '@'
 * onward. Picking a suggestion replaces that part with '@' plus the trimmed suggestion and a
 * space. A listener gets each filter string before the normal filtering runs.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EmojiconAutoMentionedTextView extends com.rockerhieu.emojicon.EmojiconAutoCompleteTextView {

    private OnAutoMentionedListener listener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
        disableAutoComplete();
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableAutoComplete();
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableAutoComplete();
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    private void disableAutoComplete() {
        int flag = getInputType() & getInputType() ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
        setInputType(flag);
    }

    @Override
    protected void replaceText(CharSequence text) {
        String t = super.getText().toString();
        int index = t.lastIndexOf('@');
        if (index != -1 && !TextUtils.isEmpty(text)) {
            t = t.substring(0, index);
            // For example, text "hi @jo" with the suggestion " John " becomes "hi @John ". With no
            // '@' or an empty suggestion, the suggestion replaces the text in the usual way.
            text = String.format("%s@%s ", t, text.toString().trim());
            super.replaceText(text);
        } else {
            super.replaceText(text);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String t = text.toString();
        int index = t.lastIndexOf('@');
        // Without an '@', nothing is filtered and the listener is not called.
        if (index != -1) {
            // The filter keeps the '@', so "hello @ma" gives "@ma".
            String filterString = t.substring(index);
            if (listener != null) {
                listener.onPerformFiltering(filterString);
            }
            super.performFiltering(filterString, keyCode);
        }
    }

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence filter);
    }
}
