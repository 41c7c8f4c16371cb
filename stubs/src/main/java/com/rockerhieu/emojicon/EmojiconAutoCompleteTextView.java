// Stand-in for emojicon's auto-complete text field (emojicon, not served by any registry): an
// AutoCompleteTextView for text with emoji, which are kept as Unicode text (see EmojiconTextView).
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EmojiconAutoCompleteTextView extends AutoCompleteTextView {
    public EmojiconAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmojiconAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
