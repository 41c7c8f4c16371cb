// Stand-in for org.sufficientlysecure.htmltextview.HtmlTextView (html-textview, not served by any
// registry): a TextView that shows HTML, with its links clickable and its <img> tags resolved by
// the given image getter. As the library's, it keeps only the touches on a link: any other touch goes on to the
// views under the text (a chat row's tap and long press).
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    /** Chooses where the <img> sources of the HTML are looked up. */
    public interface ImageGetter {
        Html.ImageGetter create(Context context);
    }

    /** Resolves each <img src="name"> to the app's drawable resource of that name. */
    public static class LocalImageGetter implements ImageGetter {
        public LocalImageGetter() {
        }

        @Override
        public Html.ImageGetter create(final Context context) {
            return new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if (id == 0) {
                        return null;
                    }
                    Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            };
        }
    }

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtmlFromString(String html, ImageGetter imageGetter) {
        Html.ImageGetter getter = imageGetter != null ? imageGetter.create(getContext()) : null;
        // No tag handler is passed here. The html-textview library passes its own HtmlTagHandler,
        // so tags that Android's Html does not handle are dropped by this stub where the library
        // would still render them.
        setText(Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY, getter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (getLayout() == null || !(getText() instanceof Spanned)) {
            return false;
        }
        int line = getLayout().getLineForVertical((int) event.getY() - getTotalPaddingTop() + getScrollY());
        int offset = getLayout().getOffsetForHorizontal(line, event.getX() - getTotalPaddingLeft() + getScrollX());
        return handled && ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class).length > 0;
    }
}
