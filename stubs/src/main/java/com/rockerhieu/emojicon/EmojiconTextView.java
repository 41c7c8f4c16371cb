// Stand-in for com.rockerhieu.emojicon.EmojiconTextView (emojicon, not served by any registry):
// a TextView for text with emoji. The library swapped emoji for its own bundled images; this
// stand-in leaves them as Unicode text, which the platform's emoji font draws.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * The emojicon attributes in attrs, such as emojiconSize, only reach TextView here, unlike the
     * library's view, which reads them to size its emoji images.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
