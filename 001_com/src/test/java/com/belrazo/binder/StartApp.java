/*
 * Drives the app by hand. start() follows the chain of started activities from the launcher and
 * runs the input steps on whichever screen has their views. It then renders the last screen and
 * prints its texts. runStep finds a view by its resource id name and either types into it or
 * clicks it, and printTexts walks the visible view tree.
 */
package com.belrazo.binder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the app under Robolectric from the
 * manifest's Application and launcher activity, follows the screens it opens, then writes a PNG of
 * the screen reached to target/screen.png and prints that screen's texts.
 * The system property "input" gives steps separated by ';': "view_id=text" types into a view,
 * "view_id" clicks it; each step runs on the first screen that has that view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        String input = System.getProperty("input", "");
        // An empty property gives no steps; for example, "name=Ann;ok" gives two steps, typing and
        // then a click.
        Deque<String> steps = new ArrayDeque<>(Arrays.asList(input.isEmpty() ? new String[0] : input.split(";")));
        // Each screen that opens another, at once or after the input's steps, hands over to it.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("Screen: " + screen.getName());
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs the work the screen posted while starting, so views it adds later exist before
            // the steps look for them.
            ShadowLooper.idleMainLooper();
            // Steps run strictly in order: the first step whose view is missing waits, together
            // with all steps after it, for a later screen.
            while (!steps.isEmpty() && runStep(activity, steps.peek())) {
                steps.pop();
                ShadowLooper.idleMainLooper();
            }
            // Only the next started activity is followed. A null intent or the tenth hop ends the
            // loop, leaving the last screen in activity.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 1080x1920 before drawing. The NATIVE
        // graphics mode makes the canvas hold real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
        printTexts(root);
    }

    private static boolean runStep(Activity activity, String step) {
        // A limit of 2 keeps any '=' inside the typed text.
        String[] parts = step.split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0].trim(), "id", activity.getPackageName());
        // getIdentifier gives 0 for an unknown name, which counts as not found, so the step waits.
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            return false;
        }
        System.out.println("Step: " + step);
        // A typing step needs a TextView, EditText included; only the id part is trimmed, and the
        // text is set as written.
        if (parts.length == 2) {
            ((TextView) view).setText(parts[1]);
        } else {
            view.performClick();
        }
        return true;
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint, and a view with neither prints nothing.
            if (text != null && text.length() > 0) {
                System.out.println("Text: " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("Hint: " + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
