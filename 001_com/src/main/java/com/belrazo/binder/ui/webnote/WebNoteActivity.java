/*
 * Full-screen, auto-rotating activity that guards Back for the web note editor. On Back it locks
 * rotation and syncs the editor's model. If the editor is dirty, it asks for confirmation, and the
 * dialog buttons return to onClickPositive or onClickNegative, matched by tag. Rotation stays
 * locked while the dialog is open and is released on each way out.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebNoteActivity extends MXStackActivity {
    private static Logger logger = LoggerFactory.getLogger(WebNoteActivity.class);

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    public void onBackPressed() {
        AndroidUtils.lockScreenRotation(true, this);
        WEditorFragment wEditorFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
        if (null != wEditorFragment) {
            // Synced before isDirty is read.
            wEditorFragment.updateModelSync();
            if (wEditorFragment.isDirty) {
                logger.debug("The editor is dirty.");
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
                String message = ApplicationDelegate.getString(R.string.discard_changes_confirm);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.YES, this);
                builder.setNegativeButton(R.string.cancel, this);
                super.showDialog(builder.create(), "discard_changes_confirm");
                // Returns with rotation still locked; the dialog callbacks release it.
                return;
            } else {
                wEditorFragment.discardChanges();
            }
        }

        AndroidUtils.lockScreenRotation(false, this);
        superOnBackPressed();
    }

    /**
     * Gives the dialog callbacks the default Back handling without running the dirty check in
     * onBackPressed again.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("discard_changes_confirm".equals(tag)) {
            // Confirming leaves through the default Back handling directly, then unlocks rotation
            // and discards the editor's changes.
            superOnBackPressed();
            AndroidUtils.lockScreenRotation(false, this);
            WEditorFragment wEditorFragment = (WEditorFragment) findFragmentByTag("WEditorFragment");
            if (null != wEditorFragment)
                wEditorFragment.discardChanges();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("discard_changes_confirm".equals(tag)) {
            // Cancel keeps the editor open and only releases the rotation lock.
            AndroidUtils.lockScreenRotation(false, this);
        }
    }
}
