/*
 * Lets the user draw a signature or view a stored one, and turns a finished drawing into a PNG
 * data URL for the presenter. The presenter is created in onCreate and attached in onViewCreated.
 * Its showSignature callback picks which flipper page shows: the stored image or the drawing
 * surface. Touch events on the drawing surface are forwarded by action to SignatureView, and the
 * panel's color and pen-size callbacks restyle it. Saving writes the image path to GlobalSettings
 * under KEY_SIGNATURE_PATH, passes the encoded image to the presenter, sets the activity result
 * and finishes the activity; Clear removes both the stored signature and the setting.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.log.Logger;
import com.belrazo.log.LoggerFactory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter> implements
        View.OnClickListener, View.OnTouchListener,
        SimpleBarConfigurationFactory,
        ColorPenPanel.OnPanelListener,
        SignatureEditView{
    private Logger logger = LoggerFactory.getLogger(SignatureFragment.class);
    /**
     * The starting stroke color is the first color in the panel's palette; showDrawingView applies
     * it each time the drawing page is shown.
     */
    private int strokeColor = ColorPenPanel.MXCOLORS[0];
    /**
     * Pen width is kept across page switches: onPenSizeChanged updates it and showDrawingView
     * reapplies it, so a width picked before Clear survives the re-initialisation.
     */
    private int strokeWidth = 12;
    private View rootView;
    private SignatureView signatureView;
    private ColorPenPanel colorPenPanel;
    private TextView signHereText;
    private ViewFlipper flipper;
    private ImageView signatureImage;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mPresenter = new SignatureEditPresenterImpl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        flipper = (ViewFlipper)rootView.findViewById(R.id.signature_flipper);
        signatureImage = (ImageView) rootView.findViewById(R.id.iv_signature);
        signHereText = (TextView) rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);
        colorPenPanel = (ColorPenPanel) rootView.findViewById(R.id.mx_colorpanel);
        colorPenPanel.setOnPanelListener(this);
        colorPenPanel.setStrokeWidth(strokeWidth);

        // Hides the sign-here hint if the drawing view already holds points when the layout is
        // inflated.
        if (!signatureView.getAllPoints().isEmpty()) {
            signHereText.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be attached before initialize is called, and initialize is given no data
        // here.
        mPresenter.onViewCreate(this);
        mPresenter.initialize(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bRet = false;
        int action = event.getAction();
        // Only down, move and up are forwarded; any other action, such as cancel, returns false.
        switch(action){
            case MotionEvent.ACTION_DOWN:
                // The hint disappears as soon as a stroke starts.
                signHereText.setVisibility(View.GONE);
                bRet = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_UP:
                bRet = signatureView.onTouchEnd(event);
                break;
            case MotionEvent.ACTION_MOVE:
                bRet = signatureView.onTouchMove(event);
                break;
        }
        return bRet;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These two ids are the action bar buttons labelled Cancel and Done in setActionBar.
        if (id == R.id.btn_left_text) {
            dismiss();
        } else if (id == R.id.btn_right_text) {
            onSave();
        } else if (id == R.id.btn_reset) {
            if (signatureView != null) {
                signatureView.clear();
            }
            signHereText.setVisibility(View.VISIBLE);
        }else if (id == R.id.btn_clear) {
            mPresenter.deleteSignature();
            GlobalSettings.delete("KEY_SIGNATURE_PATH");
            signatureView.clear();
            showDrawingView();
        }
    }

    protected void dismiss() {
        getActivity().finish();
    }

    protected void onSave() {
        // If the drawing is not saved or yields an empty path, no result is set and the activity
        // just finishes.
        if (signatureView.save()) {
            String filePath = signatureView.getSignatureImageFile();

            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A missing file ends the screen without writing the setting or a result.
                if (!file.isFile() || !file.exists()) {
                    dismiss();
                    return;
                }
                GlobalSettings.write("KEY_SIGNATURE_PATH", filePath);
                byte[] data = null;
                try {
                    data = FileUtils.readFileToByteArray(file);
                    // NO_WRAP keeps the Base64 text on one line, so the value is a single data URL
                    // of the form data:image/png;base64,... with no embedded newlines.
                    String base64 = "data:image/png;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
                    mPresenter.saveSignature(base64);

                    getActivity().setResult(Activity.RESULT_OK);
                } catch (IOException e) {
                    // A read failure reports cancel, but the path setting written above is kept.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    logger.error("Error when encode signature file.", e);
                }
            }
        }

        // Reached on every path except the missing-file return, which has already dismissed.
        dismiss();
    }

    @Override
    public void onColorChanged(int newColor) {
        if (signatureView != null)
            signatureView.setStrokeColor(newColor);
    }

    @Override
    public void onPenSizeChanged(int newSize) {
        this.strokeWidth = newSize;
        if (signatureView!= null)
            signatureView.setStrokeWidth(newSize);

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
				setActionBar(actionbar);
			}
		};
    }

	protected void setActionBar(ActionBarView actionbar) {
		actionbar.setTitle(R.string.Signature);
		actionbar.showLeftButtonAsNormal(R.string.Cancel);
		actionbar.showRightButtonAsBold(R.string.Done);
	}
    /**displays signature image and hides drawing view
     * @param base64 base64-encoded signature image
     */
    private void showSignatureImage(String base64) {
        // Child 0 of the flipper is the image page; if decoding yields null, the previous bitmap
        // stays in place.
        flipper.setDisplayedChild(0);
        Bitmap bitmap = AndroidUtils.base64Decode(base64);
        if(null != bitmap) {
            signatureImage.setImageBitmap(bitmap);
        }
    }

    /**displays drawing view
     */
    private void showDrawingView() {
        // Child 1 is the drawing page. Width and color are set before init, which receives the
        // temp folder and the current user id.
        flipper.setDisplayedChild(1);
        signatureView.setStrokeWidth(strokeWidth);
        signatureView.setStrokeColor(strokeColor);
        signatureView.init(ApplicationDelegate.getTempFolder(), SdkFactory.getBinderSdk().getUserId());
    }

    /**
     * SignatureEditView callback: null means there is no stored signature, so drawing starts; any
     * other value is decoded and shown.
     */
    @Override
    public void showSignature(String base64) {
        if(null == base64) {
            showDrawingView();
        } else {
            showSignatureImage(base64);
        }
    }
}
