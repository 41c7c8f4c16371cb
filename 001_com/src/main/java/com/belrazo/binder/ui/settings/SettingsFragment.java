package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceFilterAdapter;
import com.belrazo.binder.ui.adapter.CellMenuRowItem;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.AppStoreServiceProvider;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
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
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends MXListFragment implements
                                        View.OnClickListener,
                                        SimpleBarConfigurationFactory,
                                        SettingsView {
    protected static Logger logger = LoggerFactory.getLogger(SettingsFragment.class);
    /**
     * Parsed into a URL by openSupportUrl, which the Help Center choice and list row id 2 both
     * call.
     */
    public static final String FAQ_URL = "http://support.example";

    private MXAvatarImageView avatarView;
    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;
    private View copyrightView;
    /**
     * Set only when the user's email is unverified, so removeEmailVerifyLayout skips the removal
     * while this is null.
     */
    private View emailVerifyLayout;

    private SettingsPresenter presenter;
    private CellMenuPreferenceFilterAdapter menuAdapter;
    /**
     * Stays null when the plan row is hidden by MXUICustomizer, and setAccountType then only
     * refreshes the adapter.
     */
    private CellMenuRowItem yourPlanItem;

    /**
     * Kept in saved state because the camera activity may outlive this fragment instance, and
     * onActivityResult still needs the file path to start cropping.
     */
    @State
    String mPhotoTakenPath; // The path of the photo is taken from camera.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before anything else, so mPhotoTakenPath is back before a pending onActivityResult
        // reads it.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Every later use checks presenter for null, because onDestroy clears it.
        presenter = new SettingsPresenterImpl();
        presenter.initialize(null);

        // The partner factory and its app-store provider are both optional; when either is missing
        // the provider's lifecycle hook is skipped.
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            AppStoreServiceProvider appStoreService = factory.getAppStoreProvider();
            if (appStoreService != null) {
                appStoreService.onCreate(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is attached later as a list footer in
        // addCopyrightFooter.
        copyrightView = inflater.inflate(R.layout.row_copyright, null);
        // mRootView is the inherited field that onViewCreated reads instead of its view parameter.
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        nameText = (TextView) mRootView.findViewById(R.id.tv_name);
        emailText = (TextView) mRootView.findViewById(R.id.tv_email);
        phoneText = (TextView) mRootView.findViewById(R.id.tv_phone);

        View textviewContainer = mRootView.findViewById(R.id.text_view_container);
        textviewContainer.setOnClickListener(this);

        TextView version = (TextView) copyrightView.findViewById(R.id.tv_version);
        // Text is built as in buildVersionText; the customizer flag decides only whether the line
        // is shown.
        version.setText(buildVersionText());
        version.setVisibility(MXUICustomizer.isAppVersionForceInvisible()? View.GONE : View.VISIBLE);

        TextView copyright = (TextView) copyrightView.findViewById(R.id.tv_copyright);
        copyright.setText(buildCopyrightText());
        copyright.setVisibility(MXUICustomizer.isCopyrightForceInvisible()? View.GONE : View.VISIBLE);

        // Rows are added below in display order: the plan row (optional), review (optional), help
        // and support, then logout.
        menuAdapter = new SettingCellMenuAdapter(getActivity());

        if (!MXUICustomizer.isYourPlanForceInvisible()) {
            addYourPlanItem();
        }
        addReviewAndHelpItems();
        addLogoutItem();
        addEmailVerifyHeader();
        addCopyrightFooter();
        super.setListAdapter(menuAdapter);

        // Bound last, so showUserInfo and setAccountType callbacks find the views and yourPlanItem
        // already in place.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup and nulling happen before super.onDestroy, so any late callback reaches the null
        // checks instead of a released presenter.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showUserInfo(UserObject user) {
        // Each view is null-checked because the presenter may call this while the view hierarchy
        // is not built.
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String picUrl = user.getPicture4x();

        if (avatarView != null) {
            avatarView.setAvatarPicture2x(picUrl, UserNameUtil.getInitials(firstName, lastName));
        }

        if (nameText != null) {
            nameText.setText(user.getName());
        }

        if (emailText != null) {
            emailText.setText(user.getEmail());
        }

        if (phoneText != null) {
            CharSequence phone = user.getPhoneNum();
            // A null phone number shows as an empty line rather than the text that setText would
            // give a null.
            phoneText.setText((phone == null) ? "" : phone);
        }
    }

    @Override
    public void promptEmailEmpty() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        // Passing this makes the dialog ask getView for its content, which supplies the edit-text
        // layout for this tag.
        builder.setView(this);
        builder.setTitle(R.string.Enter_Email);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel);
        // onClickPositive and getView match this tag exactly, so the three strings must stay in
        // step.
        super.showDialog(builder.create(), "email_empty_dialog");
    }

    @Override
    public void showLoginView() {
        // The partner login provider, if present, hears about the logout before the app moves to
        // the login screen.
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory != null) {
            LoginServiceProvider loginService = factory.getLoginProvider();
            if (loginService != null) {
                loginService.onLogout();
            }
        }
        Navigator.navigateToLoginAfterSignedOut(getActivity(), null);
    }

    @Override
    public void setAccountType(String businessType) {
        logger.info("setAccountType(), businessType={}", businessType);

        if (yourPlanItem != null) {
            // businessType must not be null, because a switch on a null String throws
            // NullPointerException. Example: "belrazo-business-single" shows individual_free, and
            // any unmatched value such as "other" shows business_pro.
            switch (businessType) {
                case "belrazo-business-free":
                    yourPlanItem.setProvidedValue(getString(R.string.business_free));
                    break;
                case "belrazo-business-single":
                    yourPlanItem.setProvidedValue(getString(R.string.individual_free));
                    break;
                default:
                    yourPlanItem.setProvidedValue(getString(R.string.business_pro));
                    break;
            }
        }

        // Needed so the list redraws the row whose provided value just changed.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAutoJoinAudioEnabled(boolean enabled) {

    }

    @Override
    public void updateAvatarView(UserObject user) {
        // A null user leaves the avatar as it is; otherwise it matches showUserInfo, with the
        // initials as the fallback.
        if (user != null) {
            String path = user.getPicture4x();

            if (avatarView != null) {
                avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user.getFirstName(), user.getLastName()));
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Routes by tag: the email dialog reads its edit text, and the logout confirmation runs
        // performLogout.
        String tag = dialog.getTag();
        if ("email_empty_dialog".equals(tag)) {
            EditText emailEt = (EditText)dialog.getDialog().findViewById(R.id.editText);
            String email = emailEt.getText().toString();
            logger.info("onClickPositive(), email={}", email);
            // An empty entry does nothing and the dialog simply closes, so the presenter only ever
            // gets a non-empty address.
            if (!TextUtils.isEmpty(email)) {
                if (presenter != null) {
                    presenter.updateUserEmailAndResendConfirmation(email);
                }
            }
        } else if ("logout_confirm".equals(tag)) {
            performLogout();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the email dialog gets a custom view, inflated from dialog_with_edit whose
        // R.id.editText onClickPositive reads; other tags fall back to the parent class.
        String tag = dialog.getTag();
        if ("email_empty_dialog".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            return view;
        }
        return super.getView(dialog);
    }

    @Override
    public void onDestroyView() {
        // The presenter is unbound before the adapter is dropped, so it stops calling view methods
        // while the list still exists.
        if(presenter != null) {
            presenter.onViewDestroy();
        }

        super.setListAdapter(null);
        super.onDestroyView();
    }

    /**
     * Retries the camera or gallery action once a permission request with the matching code comes
     * back, but only if the first result is granted; a denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                }
                break;
            }
            case AppDefs.REQUEST_CODE_PICK_PHOTOS_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotoFromGallery();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);

        // Cancelled or failed results are ignored, so a cancelled camera leaves mPhotoTakenPath
        // set but unused.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
                // The camera wrote to the file chosen in takePhotoFromCamera, so the crop reads
                // that saved path rather than the intent data.
                if (!TextUtils.isEmpty(mPhotoTakenPath)) {
                    CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
                }
            } else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
                // The gallery result carries the chosen image's Uri in the intent data.
                CameraUtil.cropImage(getActivity(), this, data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                logger.debug("crop completed");
                try {
                    // Reads the cropped image through the content resolver from the crop output
                    // Uri; an IOException is logged and the avatar stays unchanged.
                    final Bitmap bmpSelected = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                            Crop.getOutput(data));

                    handleCroppedPhoto(bmpSelected);
                } catch (IOException e) {
                    logger.error("Error when get bitmap from data.", e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the right text button closes the adaptive UI, resend re-sends
        // confirmation, the avatar opens the photo menu and the text block opens the profile
        // editor.
        int viewId = v.getId();
        if (viewId == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());

        } else if (viewId == R.id.btn_resend_confirmation) {
            resendConfirmationEmail();

        } else if (viewId == R.id.iv_avatar) {
            showChangeAvatarMenu(v);

        } else if (viewId == R.id.text_view_container) {
            openProfileEditor();
        }
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Header and footer positions can return a non-row item, which the null check skips; row
        // ids are set in the add methods: 1 plan, 3 help, 4 review, 5 logout.
        CellMenuRowItem item = (CellMenuRowItem) listView.getItemAtPosition(position);
        if (item == null)
            return;

        int clickedId = item.getId();
        if (clickedId == 3) {
            showHelpDialog();

        } else if (clickedId == 4) {
            reviewApp();

        } else if (clickedId == 2) {
            openSupportUrl();

        } else if (clickedId == 5) {
            showLogoutConfirmation();

        } else if (clickedId == 1) {
            openBilling();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // Builds a fresh configuration on each call, with a title, no left button and a Close
        // button on the right, whatever the value of isRootView.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Settings);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Example: a version name of "2.0" and a version code of 15 give "<product name> <Version> 2.0
     * (15)".
     */
    private String buildVersionText() {
        StringBuffer version = new StringBuffer();
        version.append(ApplicationDelegate.getString(R.string.production_name)).append(" ");
        version.append(ApplicationDelegate.getString(R.string.Version)).append(" ");
        version.append(ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionName());
        version.append(String.format(" (%d)", ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionCode()));

        return version.toString();
    }

    private String buildCopyrightText() {
        StringBuffer buf = new StringBuffer();
        buf.append(ApplicationDelegate.getString(R.string.Copyright));
        buf.append("\u00A9").append("2016");
        buf.append(" ");
        buf.append(ApplicationDelegate.getString(R.string.company_name));
        buf.append(" ");
        buf.append(ApplicationDelegate.getString(R.string.All_rights_reserved));

        return buf.toString();
    }    

    /**
     * The message and button are fixed, and the dialog's positive button returns to
     * onClickPositive under the tag below.
     */
    public void showLogoutConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message = null;
        int positiveBtnResId = 0;
        message = ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_Logout);

        positiveBtnResId = R.string.Logout;
        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnResId, this);
        builder.setNegativeButton(R.string.Cancel);
        // This tag is what makes onClickPositive call performLogout.
        builder.show(getFragmentManager(), "logout_confirm");
    }

    private void performLogout() {
        // Logout is refused with a toast while a meet is running, and the presenter is not called.
        if(LiveMeetManager.isMeetInProgress()) {
            UIDevice.showLongToast(getContext(), R.string.There_is_a_Meet_in_progress);
            return;
        }

        if (presenter != null) {
            presenter.logout();
        }
    }

    private void openBilling() {
        Navigator.navigateToBilling(getContext());
    }

    private void resendConfirmationEmail() {
        if (presenter != null) {
            presenter.resendConfirmation();
        }
    }

    private void reviewApp() {
        // Falls back to the store page when there is no partner factory or when it has no
        // app-store provider.
        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
        if (factory == null) {
            openAppStorePage();
        } else {
            AppStoreServiceProvider appStoreService = factory.getAppStoreProvider();
            if (appStoreService != null) {
                appStoreService.onReviewApp();
            } else {
                openAppStorePage();
            }
        }
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Help_Support);

        // The keys double as the choice ids that the click handler below switches on; key 3 exists
        // only when branding enables feedback.
        SparseIntArray ids = new SparseIntArray();
        ids.put(1, R.string.Help_Center);
        ids.put(2, R.string.Contact_Support);
        if (Branding.getInstance().hasFeedBack()) {
            ids.put(3, R.string.Submit_Feedback);
        }
        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The clicked row's item id, not its position, picks the action, so the feedback
                // entry is reached only when it was added.
                int id = (int) arrayAdapter.getItemId(which);
                switch (id) {
                    case 1:
                        openSupportUrl();
                        break;

                    case 2:
                        UIDevice.showAdaptiveUI(
                                getActivity(),
                                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                ContactSupportFragment.class,
                                null);
                        break;

                    case 3:
                        UIDevice.showAdaptiveUI(
                                getActivity(),
                                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                                SendFeedbackFragment.class,
                                null);
                        break;
                }
            }
        });
        builder.show();
    }

    private void openSupportUrl() {
        URL url = null;
        try {
            // If FAQ_URL fails to parse, url stays null and nothing opens.
            url = new URL(FAQ_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url != null) {
            UIDevice.openURL(ApplicationDelegate.getInstance().getApplication(), url);
        }
    }

    private void openProfileEditor() {
        Bundle args = new Bundle();
        // Both branches pass the same arguments; only how the editor is shown differs.
        args.putBoolean("backStackEnabled", true);

        // In two-pane mode the editor is pushed into the current activity; otherwise the adaptive
        // UI shows it in the stack activity.
        if (AndroidUtils.isTwoPaneMode(getContext())) {
            ProfileEditorFragment editorFragment = new ProfileEditorFragment();
            UIDevice.pushFragment(getActivity(), editorFragment, args, true);
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    ProfileEditorFragment.class, args);
        }
    }

    private void showChangeAvatarMenu(final View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        final PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.take_photo) {
                    takePhotoFromCamera();

                } else if (itemId == R.id.choose_picture) {
                    pickPhotoFromGallery();
                }
                // Returns false after handling, which reports the click as not consumed.
                return false;
            }
        };
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);
        popupMenu.inflate(R.menu.change_avatar);
        popupMenu.show();
    }

    private void addEmailVerifyHeader() {
        // The header is added only for an unverified email; the presenter can later remove it
        // through removeEmailVerifyLayout.
        if (!MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified()) {
            emailVerifyLayout = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_resend_confirmation, null);
            View btnResend = emailVerifyLayout.findViewById(R.id.btn_resend_confirmation);
            btnResend.setOnClickListener(this);
            // Must run before setListAdapter, which onViewCreated ensures by calling this first.
            getListView().addHeaderView(emailVerifyLayout);
        }
    }

    private void addCopyrightFooter() {
        super.getListView().addFooterView(copyrightView);
    }

    private void addYourPlanItem() {
        String accountType = getString(R.string.your_plan);
        // Gets id 1, which onListItemClick maps to openBilling; the reference is kept so
        // setAccountType can fill in the plan name.
        yourPlanItem = new CellMenuRowItem(null, null, accountType, null, 4);
        yourPlanItem.setId(1);
        yourPlanItem.setPaddingResource(R.dimen.profile_cell_padding);
        yourPlanItem.setDisclosure(true);

        menuAdapter.add(yourPlanItem);
    }

    private void addReviewAndHelpItems() {
        // Help and support is always shown; only the review row depends on branding, and it
        // changes both rows' fifth constructor argument.
        boolean helpAndSupportVisible = true;
        boolean reviewVisible = Branding.getInstance().hasAppReview();
        if (reviewVisible) {
            // With helpAndSupportVisible true this row gets 0, and the help row below gets 1 when
            // this row exists or 4 when it does not.
            CellMenuRowItem reviewItem = new CellMenuRowItem(null, null,
                    getString(R.string.Review_Belrazo_on_App_Store), null,
                    helpAndSupportVisible ? 0 : 4);
            reviewItem.setId(4);
            reviewItem.setPaddingResource(R.dimen.profile_cell_padding);

            menuAdapter.add(reviewItem);
        }

        if (helpAndSupportVisible) {
            CellMenuRowItem helpAndSupportItem = new CellMenuRowItem(null, null,
                    getString(R.string.Help_Support), null,
                    reviewVisible ? 1 : 4);
            helpAndSupportItem.setId(3);
            helpAndSupportItem.setPaddingResource(R.dimen.profile_cell_padding);

            menuAdapter.add(helpAndSupportItem);
        }
    }

    private void addLogoutItem() {
        String logout = getString(R.string.Logout);
        CellMenuRowItem menuLogout = new CellMenuRowItem(null, null, logout, null, 4);
        // The logout row is the only row drawn in red, and its id 5 leads to the confirmation
        // dialog.
        menuLogout.setTextColor(Color.RED);
        menuLogout.setId(5);
        menuLogout.setPaddingResource(R.dimen.profile_cell_padding);
        menuAdapter.add(menuLogout);
    }

    private void pickPhotoFromGallery() {
        logger.debug("clickOnPickPhoto");
        GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);
    }

    private void takePhotoFromCamera() {
        logger.debug("clickOnTakePhoto()");
        // The target file must exist before launch, because the camera writes to its Uri; a null
        // file logs an error and no camera starts.
        File photoFile = PageSourceHelper.createPhotoFile();
        if (photoFile != null) {
            // Stored before the camera starts so onActivityResult, possibly in a recreated
            // fragment, can find the photo.
            mPhotoTakenPath = photoFile.getAbsolutePath();
            logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
            CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO, Uri.fromFile(photoFile));
        } else {
            logger.error("Failed to call createPhotoFile()");
        }
    }

    private void handleCroppedPhoto(Bitmap bmpSelected) {
        if (bmpSelected == null) {
            logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
            return;
        }

        // All three sizes come from the same bitmap, so they must be created before it is recycled
        // below.
        String avatar1x = BitmapHelper.create1xAvatar(bmpSelected);
        String avatar2x = BitmapHelper.create2xAvatar(bmpSelected);
        String avatar4x = BitmapHelper.create4xAvatar(bmpSelected);

        if (presenter != null) {
            presenter.updateUserAvatar(avatar1x, avatar2x, avatar4x);
        }

        // The bitmap is recycled even when the presenter is null, since the resized files already
        // exist.
        ImageRecycler.recycle(bmpSelected);
    }

    @Override
    public void showMeetInProgressAlert() {
        // Uses the application context rather than this fragment's activity, so it does not depend
        // on the fragment being attached.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Meet_In_Progress),
                null);
    }

    @Override
    public void removeEmailVerifyLayout() {
        // Removes the header only if addEmailVerifyHeader added it.
        if (emailVerifyLayout != null) {
            getListView().removeHeaderView(emailVerifyLayout);
        }
    }

    @Override
    public void onResendEmailSuccess() {
        UIDevice.showLongToast(getContext(), R.string.Send_successfully);
    }

    private void openAppStorePage() {
        // Builds a market link from the running app's package name.
        Uri uri = Uri.parse("market://details?id=" + ApplicationDelegate.getInstance().getApplication().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Any failure to start the activity, such as no app that handles market links, is printed
        // and otherwise ignored.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
