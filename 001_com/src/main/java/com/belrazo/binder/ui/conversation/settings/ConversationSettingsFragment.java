/*
 * Conversation version of the binder settings screen. It hides the category, builds a
 * ConversationSettingsAdapter over the presenter, which must also be a BinderSettingsProvider,
 * sends taps on the delete row to the delete flow and other taps to the base, and ignores cover
 * changes. For one-to-one chats the invite button opens the invite screen set to add members to
 * the existing binder; other chats use the base invite flow.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import org.parceler.Parcels;

public class ConversationSettingsFragment extends BinderSettingsFragment {
    public static final String TAG = "conversation_settings";

    @Override
    protected boolean isCategoryVisible() {
        return false;
    }

    @Override
    protected BinderInfoBaseAdapter getAdapter() {
        // Also stores the adapter in mAdapter, which onCellClick reads, so taps before the adapter
        // exists are ignored.
        return mAdapter =
                new ConversationSettingsAdapter((BinderSettingsProvider) mPresenter);
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        // Runs before the adapter check, so every tap hides the keyboard even when nothing else
        // happens.
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), view);
        if (mAdapter == null) {
            return;
        }

        int itemId = mAdapter.getItemId(indexPath);
        switch (itemId) {
            // 9: delete binder row
            case 9:
                clickOnDelBinder();
                break;
            default:
                super.onCellClick(view, indexPath);
                break;
        }
    }

    @Override
    protected void onBinderCoverChanged(String cover) {
    }

    @Override
    protected int getInviteType() {
        return 10;
    }

    @Override
    protected void clickOnInvite() {
        // The shown presenter always reports the email as verified, so this guard passes with it.
        if (!((BinderSettingsProvider) mPresenter).isEmailVerified()) {
            return;
        }
        if (((BinderSettingsProvider) mPresenter).isIndividualConversation()) {
            // The bundle names the current binder through a BinderObjectVO holding its binder id,
            // which the invite screen uses to add to the existing conversation.
            Bundle args = new Bundle();
            args.putInt("invite_type", 1);
            args.putBoolean("input_binder_topic", false);
            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.setObjectId(mUserBinder.getBinderId());
            args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        } else {
            super.clickOnInvite();
        }
    }
}
