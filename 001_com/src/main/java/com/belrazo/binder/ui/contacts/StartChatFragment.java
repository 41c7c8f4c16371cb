/*
 * Asks the user whether to start a private chat with one member. onCreate unwraps the EntityVO
 * from the "vo" argument, builds a local UserObject for the title, and hands the same VO to a
 * StartChatPresenterImpl. onViewCreated binds the avatar and prompt views, then lets the presenter
 * fill them through initViews. The start button goes to the presenter, which calls
 * startConversation back to open the new private chat. The btn_right_text id tears down the
 * adaptive UI, and btn_left_text pops one fragment.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class StartChatFragment extends MvpFragment<StartChatPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, StartChatView {
    public static final String TAG = "start_chat_fragment";
    private UserObject user;

    private MXAvatarImageView avatarView;
    private TextView infoView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO value = null;
        // The "vo" argument is effectively required: initialize reads its ids whether or not it
        // was found.
        if (getArguments() != null) {
            value = Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        if (value != null) {
            user = new UserObject(value.getObjectId(),value.getItemId());
        }

        mPresenter = new StartChatPresenterImpl();
        mPresenter.initialize(value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        infoView = (TextView) view.findViewById(R.id.info_tv);

        view.findViewById(R.id.start_chat_btn).setOnClickListener(this);

        // Must come after the findViewById calls, since initViews writes straight into avatarView
        // and infoView.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // The title appears only when a VO was unwrapped in onCreate.
                if (user != null) {
                    actionbar.setTitle(UserNameUtil.getDisplayName(user));
                }
                actionbar.showRightButtonAsNormal(R.string.Cancel);
                actionbar.showDefaultBackButton(R.string.Back);
            }
        };
    }

    @Override
    public void startConversation(InviteesVO inviteesVO, UserObject user) {
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
    }

    @Override
    public void initViews(UserObject user) {
        // With no user the avatar is blank and infoView keeps whatever text the layout gives it.
        if (user == null) {
            avatarView.setAvatarPicture2x(null, null);
        } else {
            String path = user.getPicture4x();
            // An empty picture path leaves the avatar showing only the user's initials.
            if (TextUtils.isEmpty(path)) {
                avatarView.setAvatarPicture2x(null, UserNameUtil.getInitials(user));
            } else {
                avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user));
            }

            String name = UserNameUtil.getDisplayName(user);
            infoView.setText(getString(R.string.do_you_want_to_start_chatting_with_x_now, name));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_chat_btn) {
            if (mPresenter != null) {
                mPresenter.startChat();
            }
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }
}
