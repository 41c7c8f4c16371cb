/*
 * Lets the user set a profile avatar by taking a photo or picking one from the gallery, then
 * cropping it. takePhoto stores the target file path in mPhotoTakenPath, which Icepick saves and
 * restores. The camera, gallery and crop results all arrive in onActivityResult, which chains
 * them: photo or picked image goes to the crop step, and the cropped bitmap goes to
 * onPhotoSelected. onPhotoSelected writes three avatar sizes and hands their paths to the
 * presenter. The presenter calls back updateAvatarView, which shows the 4x image and sets
 * avatarUpdated so the action bar offers Done instead of Skip.
 */
package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.soundcloud.android.crop.Crop;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAvatarFragment extends MvpFragment<AddAvatarPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, AddAvatarView {
    protected static Logger logger = LoggerFactory.getLogger(AddAvatarFragment.class);

    private static String TAG = "AddAvatarFragment";

    private MXAvatarImageView avatarView;
    /**
     * Set only in updateAvatarView and read when the action bar is configured, to choose between
     * the Done and Skip labels.
     */
    private boolean avatarUpdated = false;

    /**
     * Absolute path of the file the camera writes to. It is kept in saved state so
     * onActivityResult still knows it if the fragment is recreated while the camera is open.
     */
    @State
    String mPhotoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mPhotoTakenPath before anything reads it; a null bundle on first creation
        // leaves it null.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // initialize must run before updateUserAvatar, which throws IllegalStateException while
        // the presenter has no interactor.
        mPresenter = new AddAvatarPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        // Placeholder picture shown until updateAvatarView replaces it.
        avatarView.setAvatarPictureResource(R.drawable.meet_attendees_avatar);

        view.findViewById(R.id.take_photo_btn).setOnClickListener(this);
        view.findViewById(R.id.choose_picture_btn).setOnClickListener(this);

        if (mPresenter != null) {
            // Attaches this fragment so the presenter can call updateAvatarView after an upload.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
        // Writes mPhotoTakenPath into the bundle after the superclass has saved its own state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_btn) {
            takePhoto();
        } else if (id == R.id.btn_right_text) {
            // go to billing page
            Intent intent = new Intent(getActivity(), YourPlanActivity.class);
            // Opens the plan page first, then skip closes this UI, whichever label (Skip or Done)
            // the right button shows.
            startActivity(intent);
            skip();
        } else if (id == R.id.choose_picture_btn) {
            pickPhoto();
        }
    }

    public void skip() {
        // Closing is left to UIDevice for the hosting activity.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.add_avatar);
                actionbar.hideLeftButton();
                if (avatarUpdated) {
                    actionbar.showRightButtonAsNormal(R.string.Done);
                } else {
                    actionbar.showRightButtonAsNormal(R.string.Skip);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Any result that is not OK, including a cancelled crop, ends the flow with no change.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
            // The camera wrote to the file chosen in takePhoto, so the remembered path, not the
            // intent, is the crop source. If the path is empty, nothing is cropped.
            if (TextUtils.isEmpty(mPhotoTakenPath)) {
                return;
            }
            CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
        } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
            // A gallery pick supplies the image as the intent's data Uri.
            CameraUtil.cropImage(getActivity(), AddAvatarFragment.this, data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            logger.debug("crop completed");
            try {
                // Crop.getOutput gives the cropped image's Uri, which is decoded into a full
                // bitmap here.
                Bitmap mBmpSelected = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                onPhotoSelected(mBmpSelected);
            } catch (IOException e) {
                // A decode failure is only logged, so the avatar stays unchanged.
                logger.error("Error when get bitmap from data.", e);
            }
        }
    }

    private void takePhoto() {
        logger.debug("clickOnTakePhoto()");
        File f = PageSourceHelper.createPhotoFile();
        if (f != null) {
            // The path is stored before the camera starts so it is part of any state saved while
            // the camera runs. If file creation fails, the camera is never started.
            mPhotoTakenPath = f.getAbsolutePath();
            logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
            CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO, Uri.fromFile(f));
        } else {
            logger.error("Failed to call createPhotoFile()");
        }
    }

    private void pickPhoto() {
        logger.debug("clickOnPickPhoto");
        GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);
    }

    private void onPhotoSelected(@Nullable Bitmap bmpSelected) {
        // A null bitmap is logged and ignored, and the presenter is not called.
        if (bmpSelected == null) {
            logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        // All three sizes are made from the same bitmap, so they must finish before it is recycled
        // below.
        final String avatar1x = BitmapHelper.create1xAvatar(bmpSelected);
        final String avatar2x = BitmapHelper.create2xAvatar(bmpSelected);
        final String avatar4x = BitmapHelper.create4xAvatar(bmpSelected);
        if (null != mPresenter) {
            mPresenter.updateUserAvatar(avatar1x, avatar2x, avatar4x);
        }
        ImageRecycler.recycle(bmpSelected);
    }

    @Override
    public void updateAvatarView(String path4x) {
        // An empty path leaves the placeholder in place, and the Skip label stays.
        if (TextUtils.isEmpty(path4x))
            return;
        if (null != avatarView) {
            avatarView.setAvatarPicture(path4x, null);
            avatarUpdated = true;
        }
    }

    /**
     * Retries the requested action only when the first grant result is PERMISSION_GRANTED. A
     * denial, an empty result array or any other request code does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            }
            case AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
            }
        }
    }
}
