/*
 * Lets the user replace or remove their profile picture, either by taking a camera photo or by
 * picking one from the gallery, then cropping it. Each click starts an external activity.
 * onActivityResult chains a camera or gallery result into a crop request, then decodes the crop
 * result into a bitmap, scales it into three avatar sizes and hands them to the presenter. The
 * presenter is created in onCreate, attached to this fragment once the layout is bound, detached
 * in onDestroyView and cleaned up in onDestroy. The camera file path is kept in saved state so a
 * recreated fragment can still find the captured file when the result arrives.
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
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.soundcloud.android.crop.Crop;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileAvatarFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory, ProfileAvatarView {
    public static final String PHOTO_PATH = "photo_path";
    private final static Logger logger = LoggerFactory.getLogger(ProfileAvatarFragment.class);

    private MXAvatarImageView avatarView = null;
    private Button takePhotoButton = null;
    private Button pickPhotoButton = null;
    private Button deletePhotoButton = null;
    private ProfileAvatarPresenter presenter;

    @State
    String mPhotoTakenPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfileAvatarPresenterImpl();
        // The presenter's setup data type is Void, so null is the only value passed here.
        presenter.initialize(null);
        // Restores mPhotoTakenPath written by onSaveInstanceState, so a pending camera result can
        // still be cropped after recreation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        logger.info("onCreate(), mPhotoTakenPath={}", mPhotoTakenPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the view hierarchy goes away, so later profile
        // callbacks no longer reach the avatar view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            // Clearing the field turns the guarded presenter calls in updateAvatar and deletePhoto
            // into no-ops after destruction.
            presenter = null;
        }
        // release bitmap
        if (avatarView != null) {
            avatarView.setAvatarPictureResource(0);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The bar shows a title and a back button and hides the right button, so this
                // screen has no explicit save action.
                actionbar.setTitle(R.string.Change);
                actionbar.showDefaultBackButton(R.string.Back);
                actionbar.hideRightButton();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_avatar, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        takePhotoButton = (Button) view.findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        pickPhotoButton = (Button) view.findViewById(R.id.btn_pick_photo);
        pickPhotoButton.setOnClickListener(this);
        deletePhotoButton = (Button) view.findViewById(R.id.btn_delete_photo);
        deletePhotoButton.setOnClickListener(this);

        if (presenter != null) {
            // Must run after the views are bound, because the presenter immediately pushes the
            // current user's avatar into avatarView.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            takePhoto();
        } else if (id == R.id.btn_pick_photo) {
            pickPhoto();
        } else if (id == R.id.btn_delete_photo) {
            deletePhoto();
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
        // Only RESULT_OK is handled; a cancelled camera, picker or crop leaves the avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
                // An empty path means takePhoto created no file, so there is nothing to crop.
                if (!TextUtils.isEmpty(mPhotoTakenPath)) {
                    CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
                }
            } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
                // The gallery result carries the chosen image's Uri in the intent data, which goes
                // straight to the crop step.
                CameraUtil.cropImage(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                logger.debug("crop completed");
                try {
                    // The cropped image is read from the crop output Uri through the content
                    // resolver; on IOException it is logged and the avatar stays as it was.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Crop.getOutput(data));
                    updateAvatar(photo);
                } catch (IOException e) {
                    logger.error("Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void updateAvatarView(UserObject me) {
        // With a null user, both the picture and the initials stay null when passed to the avatar
        // view.
        String picture2x = null;
        String initials = null;
        if (me != null) {
            picture2x = me.getPicture4x();
            initials = UserNameUtil.getInitials(me.getFirstName(), me.getLastName());
        }
        if (avatarView != null) {
            avatarView.setAvatarPicture2x(picture2x, initials);
        }
    }

    @Override
    public void clearAvatarView(UserObject me) {
        if (avatarView != null) {
            String initials = null;
            if (me != null) {
                // Initials come from the first and last name, so the cleared avatar can still show
                // them; a null user gives null initials.
                initials = UserNameUtil.getInitials(me.getFirstName(), me.getLastName());
            }
            avatarView.setAvatarPictureResource(0, initials);
        }
    }

    /**
     * Scales the cropped bitmap into three sizes with BitmapHelper and passes the results to the
     * presenter, which stores them and refreshes the view. The source bitmap is recycled at the
     * end, even when the presenter is gone, so it must not be used after this call.
     */
    private void updateAvatar(Bitmap bmpSelected) {
        if (bmpSelected == null) {
            logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        String picture1x = BitmapHelper.create1xAvatar(bmpSelected);
        String picture2x = BitmapHelper.create2xAvatar(bmpSelected);
        String picture4x = BitmapHelper.create4xAvatar(bmpSelected);

        if (presenter != null) {
            presenter.updateUserAvatar(picture1x, picture2x, picture4x);
        }
        // Recycling happens only after all three sizes have been derived from the bitmap.
        ImageRecycler.recycle(bmpSelected);
    }

    private void deletePhoto() {
        logger.debug("clickOnDeletePhoto()");
        if (presenter != null) {
            presenter.resetPhoto();
        }
    }

    private void pickPhoto() {
        logger.debug("clickOnPickPhoto");
        // The request code routes the picker result in onActivityResult to the crop step.
        GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);
    }

    private void takePhoto() {
        logger.debug("clickOnTakePhoto()");
        File photoFile = PageSourceHelper.createPhotoFile();
        if (photoFile != null) {
            // The path is stored before the camera starts because the take-photo branch of
            // onActivityResult reads this field, not the result intent.
            mPhotoTakenPath = photoFile.getAbsolutePath();
            logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
            CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO, Uri.fromFile(photoFile));
        } else {
            // If no file could be created, the camera is not started.
            logger.error("Failed to call createPhotoFile()");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. On a grant, the action that needed the
        // permission is retried; a denial or an empty result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION) {
                takePhoto();
            } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION) {
                pickPhoto();
            }
        }
    }
}
