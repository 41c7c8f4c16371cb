/*
 * Drives the binder settings screen, a table of cells whose content comes from the adapter built
 * in getAdapter and filled from a UserBinder by updateChildItems. Taps reach onCellClick, which
 * routes them by cell id to cover choice, category selection, notification toggling, copying,
 * deleting, emailing or description editing. A newly picked cover path is kept in mCoverPath,
 * which Icepick saves and restores across recreation. That path is shown in the cover cell and
 * sent with the title to the presenter in onDone. Data-changing actions go through mPresenter,
 * which must also implement BinderSettingsProvider.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.timeline.create.ChooseCoverFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment is for displaying the settings view for a binder including:
 * binder title, binder category, binder cover, binder notification and binder members.
 *
 */
public class BinderSettingsFragment extends AbsBinderSettingsFragment implements OnCellClickListener {
    public static final String TAG = "binder_settings";
    private static Logger logger = LoggerFactory.getLogger(BinderSettingsFragment.class);
    protected BinderSettingsAdapter mAdapter;
    /**
     * Path of the cover picked in this screen; null or empty means none was picked, so the
     * binder's own thumbnail is shown instead.
     */
    @State
    String mCoverPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mCoverPath after the fragment is recreated; with a null bundle nothing changes.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
    }

    /**
     * Initialize UI widgets
     */
    protected void onInitView() {

    }

    /**
     * Is category visible to user? Sub-classes can override this method to change the visibility.
     *
     * @return true if category is visible, otherwise false
     */
    protected boolean isCategoryVisible() {
        return true;
    }

    /**
     * Whether the binder cover is shown.
     *
     * @return true if the cover is shown, otherwise false
     */
    private boolean getBinderVO() {
        // Always true here, so updateChildItems always sets a cover path and never clears it.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    protected BinderInfoBaseAdapter getAdapter() {
        // The cast requires the presenter to implement BinderSettingsProvider, and keeping the
        // adapter in mAdapter is what the other methods check for null before using it.
        mAdapter = new BinderSettingsAdapter((BinderSettingsProvider) mPresenter);
        return mAdapter;
    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    @Override
    public void onCellClick(View cellView, IndexPath indexPath) {
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), cellView);
        int id = mAdapter.getItemId(indexPath);
        // Cell ids map to actions: 2 is cover and 7 is copy, both gated by write access; 3 is
        // category, 4 notifications, 8 delete, 11 email and 12 description; any other id does
        // nothing.
        switch (id) {
            case 2:
                if (checkWriteAndAlert(getActivity())) {
                    chooseCover();
                }
                break;
            case 3:
                // User tap category item, it will go to the select category page.
                rebuildMemberViews();
                break;
            case 4:
                toggleNotifications();
                break;
            case 7:
                if (checkWriteAndAlert(getActivity())) {
                    copyBinder();
                }
                break;
            case 8:
                clickOnDelBinder();
                break;
            case 11:
                emailBinder();
                break;
            case 12:
                // User tap description item, it will show the description editor.
                showDescriptionEditor();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mCoverPath into the bundle so a picked cover outlives recreation until onDone
        // sends it.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the originator.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are passed on, so a cancelled pick leaves mCoverPath as it was.
        if (resultCode == Activity.RESULT_OK) {
            handleCoverResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateChildItems(UserBinder binder) {
        // mAdapter exists only after getAdapter has run, so an update arriving before that is
        // logged and dropped.
        if (mAdapter == null) {
            logger.error("updateChildItems(), mAdapter is null");
            return;
        }
        mAdapter.setBinderTitle(BinderUtil.getDisplayTitle(binder));

        // When the category is hidden, its title is set to null instead of being computed.
        if (this.isCategoryVisible()) {
            mAdapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(binder.getCategory()));
            if (mTableView != null) {
                mTableView.notifyDataSetChanged();
            }
        } else {
            mAdapter.setCategoryTitle(null);
        }

        if (this.getBinderVO()) {
            // Cover priority is the cover picked here, then the binder thumbnail, then the
            // branding default; for example, a null mCoverPath and an empty thumbnail give the
            // default branding cover.
            if (!TextUtils.isEmpty(mCoverPath)) {
                mAdapter.setCoverImgPath(mCoverPath);
            } else {
                String thumbPath = binder.getThumbnailPath();
                if (TextUtils.isEmpty(thumbPath)) {
                    thumbPath = Branding.getInstance().getDefaultBrandingCoverPath();
                }
                mAdapter.setCoverImgPath(thumbPath);
            }
        } else {
            mAdapter.setCoverImgPath(null);
        }
        // The adapter stores notifications as on, the opposite of the binder's off flag.
        mAdapter.setNotificationsOn(!binder.isNotificationOff());
        mAdapter.updateInfo(binder.canWrite());
        mTableView.notifyDataSetChanged();
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);

        String tag = fragment.getTag();

        // The tag must match the one given to builder.show in showDeleteBinderConfirmation; only
        // then does the actual deletion run.
        if ("delete_binder_confirm".equals(tag)) {// Delete binder confirmation
            if (mPresenter != null) {
                mPresenter.deleteBinder();
            }
        }
    }

    @Override
    public void showDeleteBinderConfirmation(UserBinder binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String content = null;

        int toActionResId;

        // Owners get a warning that history is deleted for everyone and a Delete button, while
        // other members are asked whether to leave and get a Leave button; both confirm through
        // onClickPositive.
        if (binder.isOwner()) {
            content = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            toActionResId = R.string.Delete;
        } else {
            content = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            toActionResId = R.string.Leave;
        }

        builder.setMessage(content);
        builder.setPositiveButton(toActionResId, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.show(getFragmentManager(), "delete_binder_confirm");
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Package-visible entry that forwards an edited description to the presenter, and does nothing
     * when no presenter is attached.
     */
    void updateDescription(String description) {
        if (mPresenter != null) {
            mPresenter.updateDescription(description);
        }
    }

    private void handleCoverResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            logger.error("onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}", requestCode, resultCode,
                data);
            return;
        }

        String path = null;

        // Only these three request codes carry a picked cover, and other codes are ignored; the
        // picker screen is popped before the URI is read, and a result without a URI changes
        // nothing further.
        if (requestCode == AppDefs.REQUEST_CODE_CHOOSE_PHOTO || requestCode == AppDefs.REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER
            || requestCode == AppDefs.REQUEST_CODE_CHOOSE_FROM_TEMPLATES) {// take the binder cover from other apps.
            UIDevice.popFragment(getActivity());
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            String scheme = uri.getScheme();
            logger.info("onActivityResult(), scheme = " + scheme);
            if (scheme != null) {
                if (scheme.equals("content")) {// it's a content path, so do some process for it.
                    path = GalleryUtil.getFilePathFromContent(ApplicationDelegate.getContext(), uri);
                } else {// not a content path, the path may be there.
                    path = uri.getPath();
                }
            } else { // lost scheme, the path may be there.
                path = uri.getPath();
            }
            logger.info("onActivityResult(), path = " + path);
            // Stored even when empty, in which case updateChildItems treats it as unset and falls
            // back to the thumbnail.
            mCoverPath = path;

            if (mAdapter != null) {
                if (!TextUtils.isEmpty(path)) {
                    mAdapter.setCoverImgPath(path);
                } else {
                    logger.warn("onActivityResult(), path is empty");
                    // Null clears the cover cell instead of keeping the previous image.
                    mAdapter.setCoverImgPath(null);
                }
                mTableView.notifyDataSetChanged();
            }
        }
    }

    private void rebuildMemberViews() {
        // Opens the category picker; the current selection, if any, is copied into a
        // UserCategoryVO and passed, wrapped by Parceler, under the key UserCategoryVO.
        Fragment f = new SelectCategoryFragment();
        Bundle arg = new Bundle();
        if (null != mSelectCategory) {
            UserCategoryVO categoryVo = new UserCategoryVO();
            categoryVo.copyFrom(mSelectCategory);
            arg.putParcelable("UserCategoryVO", Parcels.wrap(categoryVo));
        }
        UIDevice.pushFragment(getActivity(), f, arg,
            true, "select_category_fragment");
    }

    /**
     * Binder description editor
     */
    private void showDescriptionEditor() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // An editor still registered under the same tag is removed in the same transaction, so two
        // editors are not stacked.
        Fragment prevFrag = fragmentManager.findFragmentByTag("descriptionEditor");

        if (prevFrag != null) {
            ft.remove(prevFrag);
        }

        ft.addToBackStack(null);
        // A null or empty description is passed as an empty string, and setting this fragment as
        // target gives the editor a reference back to it.
        String des = ((BinderSettingsProvider) mPresenter).getDescription();
        if (TextUtils.isEmpty(des)) {
            des = "";
        }
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(des);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "descriptionEditor");
    }

    private void emailBinder() {
        if (mPresenter != null) {
            // Invoke to send binder mail.
            mPresenter.onBinderEmail();
        }
    }

    private void toggleNotifications() {
        if (mAdapter != null) {
            // Only the adapter's flag and the table change here; this method sends nothing to the
            // presenter.
            mAdapter.setNotificationsOn(!mAdapter.isNotificationsOn());
            super.mTableView.notifyDataSetChanged();
        }
    }

    protected void clickOnDelBinder() {
        if (mPresenter != null) {
            // Invoke to delete binder
            mPresenter.onDeleteBinder();
        }
    }

    private void copyBinder() {
        // The new name is the _s_Copy format string filled with the binder name, and the copy is
        // skipped if that text is empty or no presenter is attached.
        String title = getString(R.string._s_Copy, mUserBinder.getName());
        if (mPresenter != null && !TextUtils.isEmpty(title)) {
            mPresenter.duplicateBinder(title);
        }
    }

    private void chooseCover() {
        Fragment f = Fragment.instantiate(getActivity(), ChooseCoverFragment.class.getName(), null);
        f.setTargetFragment(this, 103);
        UIDevice.pushFragment(getActivity(), f, null, false);
    }

    //topbar button item clicked.
    @Override
    protected void onDone() {
        // Base handling runs first; then the title as held in the adapter and mCoverPath, which is
        // null when no cover was picked, go to the presenter.
        super.onDone();
        if (mPresenter != null && mAdapter != null) {
            mPresenter.updateBinderOptions(mAdapter.getBinderTitle(), mCoverPath);
        }
    }

    /**
     * Does current user have write privilege?
     *
     * @return true if user has write privilege, otherwise false
     */
    public boolean checkWriteAndAlert(Context context) {
        // Without write access, an alert naming the binder is shown and false is returned, which
        // blocks cover changes and copying in onCellClick.
        if (!mUserBinder.canWrite()) {
            MXAlertDialog.showAlert(context, context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()), null);
            return false;
        }
        return true;
    }

    /**
     * Get binder display title.
     *
     * @return binder display title.
     */
    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mUserBinder);
    }
}
