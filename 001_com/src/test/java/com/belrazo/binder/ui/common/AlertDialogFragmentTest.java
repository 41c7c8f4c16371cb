/*
 * Checks that AlertDialogFragment, built with its Builder and shown under a tag, routes a
 * positive-button click to the listener. The listener receives the fragment itself, its tag and
 * its extras, and the negative listener is left uncalled. One Recorder serves as both listeners
 * and keeps what each callback saw for the assertions.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogFragmentTest {

    /**
     * Each field stays null until its own callback runs, so a null field shows that button was
     * never pressed.
     */
    private static class Recorder implements AlertDialogFragment.OnClickListener {
        AlertDialogFragment positive;
        AlertDialogFragment negative;
        String positiveTag;
        String positiveItemId;

        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            // Read while the click is handled, as callers do: the dialog is dismissed after it.
            positive = dialog;
            positiveTag = dialog.getTag();
            positiveItemId = dialog.getArguments().getString("itemId");
        }

        @Override
        public void onClickNegative(AlertDialogFragment dialog) {
            negative = dialog;
        }

        @Override
        public void onClickNeutral(AlertDialogFragment dialog) {
        }
    }

    @Test
    public void positiveButtonReachesTheListenerWithTheDialogAndItsExtras() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder recorder = new Recorder();
        Bundle extras = new Bundle();
        extras.putString("itemId", "c42");

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage("Delete?");
        builder.setPositiveButton(android.R.string.ok, recorder);
        builder.setNegativeButton(android.R.string.cancel, recorder);
        builder.setExtras(extras);
        AlertDialogFragment fragment = builder.show(activity.getSupportFragmentManager(), "delete_category");
        // Showing commits a fragment transaction; executing it now makes the dialog exist before
        // getDialog reads it.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertSame(fragment, recorder.positive);
        assertEquals("delete_category", recorder.positiveTag);
        assertEquals("c42", recorder.positiveItemId);
        // negative is still null, so a positive click calls only onClickPositive.
        assertEquals(null, recorder.negative);
    }
}
