/*
 * Checks on Robolectric that FlowLayout puts children side by side, each taking its width plus its
 * right margin, and moves a child that would pass the exact width onto a new line below the
 * tallest child of the line before.
 */
package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

    private View chip(FlowLayout parent, int width, int height) {
        View v = new View(RuntimeEnvironment.getApplication());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.rightMargin = 10;
        parent.addView(v, lp);
        return v;
    }

    @Test
    public void wrapsChildThatDoesNotFitOntoNextLine() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        View a = chip(layout, 100, 30);
        View b = chip(layout, 100, 40);
        View c = chip(layout, 100, 30);

        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 250, layout.getMeasuredHeight());

        assertEquals(0, a.getLeft());
        // b starts after a's width of 100 plus a's right margin of 10.
        assertEquals(110, b.getLeft());
        assertEquals(0, b.getTop());
        // 3 x 110 = 330 > 250: the third chip starts a new line under the tallest of the first.
        assertEquals(0, c.getLeft());
        assertEquals(40, c.getTop());
        // 40 for the taller chip of the first line plus 30 for the second line; no top or bottom
        // margins are set, so nothing else adds to the height.
        assertEquals(70, layout.getMeasuredHeight());
    }
}
