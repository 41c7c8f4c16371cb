/*
 * Keeps a signature drawn on the pad and saves it as a PNG named after the user id, in a chosen
 * folder, remembering the path it wrote. Call init before save, because init sets the folder and
 * user and clears both the drawing and the remembered path. When save fails it returns false and
 * leaves the earlier path as it was.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.widget.MXSignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature pad of the signature editor: the drawing itself is {@link MXSignatureView}'s;
 * this adds where the signature is saved (a PNG per user in the given folder) and the saving.
 */
public class SignatureView extends MXSignatureView {
    private String folder;
    private String userId;
    private String signatureImageFile;

    public SignatureView(Context context) {
        super(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts a new signature that will be saved in the folder under the user's name.
     */
    public void init(String folder, String userId) {
        this.folder = folder;
        this.userId = userId;
        // Resetting the path here makes getSignatureImageFile return null until this new signature
        // has been saved.
        this.signatureImageFile = null;
        clear();
    }

    /**
     * Writes the drawn part of the pad as a PNG. False when nothing is drawn, no folder was given
     * or the file cannot be written.
     */
    public boolean save() {
        Bitmap bitmap = getSignatureBitmap();
        if (bitmap == null || folder == null) {
            return false;
        }
        File dir = new File(folder);
        // mkdirs also creates any missing parent folders; an existing folder skips the call.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // A null user id gives "signature_.png", and saving again for the same user overwrites the
        // earlier file.
        File file = new File(dir, "signature_" + (userId == null ? "" : userId) + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality value of 100 is ignored for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            // The stream stays null if it could not be opened. A failure to close it is ignored,
            // so save can still return true.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after a complete write, so the path always names a file that was written.
        signatureImageFile = file.getAbsolutePath();
        return true;
    }

    /**
     * Path of the last saved signature, or null before a save.
     */
    public String getSignatureImageFile() {
        return signatureImageFile;
    }
}
