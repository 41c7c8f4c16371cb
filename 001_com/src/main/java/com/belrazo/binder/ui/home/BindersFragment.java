/*
 * Shows the binder list on the left (a TimelineListFragment) and, on tablets, an opened
 * BinderFragment on the right. It switches among three layouts: list only, binder only, and both
 * side by side. setScreenMode is the one place a layout is applied. It sets pane visibility and
 * list width, hides or shows the activity drawer, updates the binder's left button, and records
 * the mode in lastScreenMode and, while two-pane, in screenModeInLandscape. switchToView opens or
 * refreshes a binder and then picks a layout. The left button callbacks, onBack and the
 * binder-deleted bus event move between layouts. The open binder id and both mode fields are saved
 * and restored, so the same layout returns after recreation.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindersFragment extends MXFragment
        implements MXActivity.IBackPressedListener, BinderFragment.ChatPageFragmentLeftBtnCallback {
    private static Logger logger = LoggerFactory.getLogger(BindersFragment.class);

    /**
     * Created once in onActivityCreated, or found again in the child fragment manager after a
     * restore; cast to TimelineListFragment wherever it is used.
     */
    private Fragment leftFragment;
    /**
     * Set only on tablets. It stays null until showBinder runs and is reset to null when the shown
     * binder is deleted; whenever it is non-null it is cast to BinderFragment.
     */
    private Fragment rightFragment;

    private View leftLayout;
    /**
     * Looked up only on tablets. While it is null, setScreenMode returns early and applies no
     * layout.
     */
    private View rightLayout;

    private Bundle bundleArgs;
    /**
     * Id of the binder last placed in the right pane. switchToView compares against it to choose
     * between building a new fragment and calling updateWithArgs.
     */
    private String lastBinderId;

    // only the left list is shown
    private static final int SHOW_IN_SIGNLE_PANE = 1;
    // only the binder on the right is shown
    private static final int SHOW_BINDER_ONLY = 2;
    // list and binder are shown side by side
    private static final int SHOW_IN_TWO_PANE = 3;
    /**
     * Set true by switchToView and false by a collapse outside two-pane mode; saved and restored
     * with the instance state.
     */
    private boolean isBinderOpenedInSinglePane;
    // used for two-pane mode change to single-pane mode. Restore previous screen mode
    private int screenModeInLandscape;
    /**
     * Defaults to side by side before any layout is applied; read when a deleted binder forces the
     * fragment to leave binder-only view.
     */
    private int lastScreenMode = SHOW_IN_TWO_PANE;

    public static BindersFragment newInstance() {
        return new BindersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so bus events arrive for the whole
        // fragment lifetime, including times when no view exists.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_binders, container, false);
        return mRootView;
    }

    private void setScreenMode(int visibleMode) {
        // On phones rightLayout is never looked up, so the call applies nothing and records no
        // mode.
        if (rightLayout == null || leftLayout == null) {
            return;
        }
        switch (visibleMode) {
        case SHOW_IN_TWO_PANE: {
            rightLayout.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.VISIBLE);
            View layout = leftLayout.findViewById(R.id.left_fragment);
            // The list width is set again in each branch: the dimension width for side by side,
            // MATCH_PARENT for list only. Without this the previous width would carry over.
            layout.getLayoutParams().width = (int)getResources().getDimension(
                    R.dimen.left_sliding_or_pane_min_width);
            break;
        }
        case SHOW_IN_SIGNLE_PANE: {
            rightLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            View layout = leftLayout.findViewById(R.id.left_fragment);
            layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            break;
        }
        case SHOW_BINDER_ONLY: {
            rightLayout.setVisibility(View.VISIBLE);
            // The list width is left as it was, because the list is hidden.
            leftLayout.setVisibility(View.GONE);
            break;
        }
        }

        ((MainActivity) getActivity()).hideDrawLayout(visibleMode == SHOW_BINDER_ONLY);
        // The activity drawer and the binder's left button both follow whether only the binder is
        // visible.
        if (rightFragment != null) {
            ((BinderFragment) rightFragment).setLeftBtnState(visibleMode == SHOW_BINDER_ONLY);
        }
        // Only modes chosen during two-pane are kept here, so onBack can tell that binder-only
        // view was entered from side by side.
        if (AndroidUtils.isTwoPaneMode(getActivity())) {
            screenModeInLandscape = visibleMode;
        }
        lastScreenMode = visibleMode;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftLayout = mRootView.findViewById(R.id.left_layout);
        // Brings back the binder id and layout flags written by onSaveInstanceState, defaulting
        // both mode fields to side by side.
        if (savedInstanceState != null) {
            isBinderOpenedInSinglePane =
                    savedInstanceState.getBoolean("IsBinderOpenedInSinglePane");
            lastBinderId = savedInstanceState.getString("LastBinderId");
            screenModeInLandscape = savedInstanceState.getInt("ScreenModeInLandscape",
                    SHOW_IN_TWO_PANE);
            lastScreenMode = savedInstanceState.getInt("LastScreenMode", SHOW_IN_TWO_PANE);
        }

        if (!AndroidUtils.isTwoPaneMode(getActivity())) {
            // Outside two-pane the stored landscape mode is reset, so a stale binder-only value
            // cannot make onBack switch layouts later.
            screenModeInLandscape = SHOW_IN_TWO_PANE;
        }

        if (AndroidUtils.isTablet(getActivity())) {
            rightLayout = mRootView.findViewById(R.id.right_layout);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = super.getRetainedChildFragmentManager();
        // On a fresh start the list fragment is created. After recreation the fragments already
        // exist in the manager and are looked up instead, and a restored binder gets this fragment
        // as its left button listener again.
        if (savedInstanceState == null && leftFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            leftFragment = new TimelineListFragment();
            ft.add(R.id.left_fragment, leftFragment);
            ft.commit();
        } else {
            leftFragment = FragmentUtil.findFragmentById(fm, R.id.left_fragment);
            if (AndroidUtils.isTablet(getActivity())) {
                // The right fragment is looked up by the right_layout container id, the same id
                // showBinder adds it under.
                rightFragment = FragmentUtil.findFragmentById(fm, R.id.right_layout);
                if (rightFragment != null) {
                    ((BinderFragment) rightFragment).setLeftBtnClickedListener(this);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LastBinderId", lastBinderId);
        outState.putBoolean("IsBinderOpenedInSinglePane", isBinderOpenedInSinglePane);
        outState.putInt("ScreenModeInLandscape", screenModeInLandscape);
        outState.putInt("LastScreenMode", lastScreenMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only on tablets, the only devices where a binder is hosted on the
        // right.
        if (!AndroidUtils.isTablet(getActivity())) {
            return;
        }
        if (rightFragment != null) {
            rightFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openBinderExternally(UserBinder board) {
        // Passes the binder to an app-registered open-chat listener instead of showing it here,
        // and does nothing when no listener is set. Its bundle holds target view 0 and the wrapped
        // UserBinderVO, the same keys showBinder writes by default.
        if (board == null) {
            return;
        }
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(board);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(board.getBinderId(),
                    bundle);
        }
    }

    @Override
    public void onLeftBtnClickedExpand() {
        // The binder's expand button hides the list, leaving only the binder visible.
        setScreenMode(SHOW_BINDER_ONLY);
    }

    @Override
    public void onLeftBtnClickedCollapse() {
        // Outside two-pane, collapsing returns to the list alone and clears the opened flag; in
        // two-pane it restores side by side.
        if (!AndroidUtils.isTwoPaneMode(getActivity())) {
            setScreenMode(SHOW_IN_SIGNLE_PANE);
            isBinderOpenedInSinglePane = false;
        } else {
            setScreenMode(SHOW_IN_TWO_PANE);
        }
    }

    public void setBundleArgs(Bundle args) {
        // Keeps a copy, so later changes to the caller's Bundle do not show up here.
        bundleArgs = new Bundle(args);
    }

    @Override
    public boolean onBack() {

        boolean back = false;
        // Phones always return false so the activity handles back. On tablets the steps run in
        // order and stop at the first that consumes the press: the binder's own onBack when its
        // current tab is 0 or 2; then a return from binder-only to side by side in two-pane; then,
        // outside two-pane, a visible right pane falls back to the list. Example: in two-pane with
        // screenModeInLandscape equal to 2 and the binder returning false, the layout becomes 3
        // and the method returns true.
        if (!AndroidUtils.isTablet(getActivity())) {
            return false;
        }
        if (rightFragment != null && (((BinderFragment) rightFragment).getCurrentTabItem() == 0
                || ((BinderFragment) rightFragment).getCurrentTabItem() == 2)) {
            back = ((BinderFragment) rightFragment).onBack();
        }

        // back to two-pane mode, if only the binder is shown
        if (!back
                && AndroidUtils.isTwoPaneMode(getActivity())
                && screenModeInLandscape == SHOW_BINDER_ONLY) {
            setScreenMode(SHOW_IN_TWO_PANE);
            back = true;
        }

        if (!back && !AndroidUtils.isTwoPaneMode(getActivity()) && rightLayout != null
                && rightLayout.isShown()) {
            setScreenMode(SHOW_IN_SIGNLE_PANE);
            back = true;
        }
        return back;
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent actionEvent) {

        // Phones ignore bus events because they host no right pane.
        if (AndroidUtils.isPhone(getActivity())) {
            return;
        }

        int eventType = actionEvent.getId();
        switch (eventType) {
        case ActionEvent.ACTION_ON_BINDER_DELETED: {
            // The event source is the list of deleted binders; a null or empty list changes
            // nothing.
            List<UserBinder> list = (List<UserBinder>) actionEvent.getSource();
            if (list == null || list.isEmpty()) {
                return;
            }
            // check whether the last opened binder is among the changed ones
            boolean sameBoard = false;
            for (int i = 0; i < list.size(); i++) {
                UserBinder tmpBoard = list.get(i);
                if (tmpBoard.getBinderId().equals(lastBinderId)) {
                    sameBoard = true;
                    break;
                }
            }
            // When the shown binder is among those deleted, the right fragment is removed and the
            // id forgotten. Outside two-pane in binder-only view the list comes back. In two-pane,
            // the list's first binder is opened externally, or the list alone is shown when there
            // is none. In any other case the layout is left unchanged.
            if (sameBoard) {
                FragmentUtil.removeFragmentById(super.getRetainedChildFragmentManager(),
                        R.id.right_layout);
                rightFragment = null;
                lastBinderId = null;
                if (!AndroidUtils.isTwoPaneMode(getActivity())
                        && lastScreenMode == SHOW_BINDER_ONLY) {
                    setScreenMode(SHOW_IN_SIGNLE_PANE);
                } else if (AndroidUtils.isTwoPaneMode(getActivity()) && leftFragment != null) {
                    UserBinder refreshedBoard =
                            ((TimelineListFragment) leftFragment).getFirstBinderOrChat();
                    if (refreshedBoard == null) {
                        setScreenMode(SHOW_IN_SIGNLE_PANE);
                    } else {
                        openBinderExternally(refreshedBoard);
                    }
                }
            }
            break;
        }
        }
    }

    private void showBinder(UserBinder binder, Bundle args) {
        // The progress indicator is shown here; this class never hides it.
        MXProgressHUD.show(getActivity(), false);
        // Rebuild the right ui based on the board id
        String binderId = binder.getBinderId();
        // Each call builds a new BinderFragment. It replaces the fragment already in right_layout
        // if there is one, and is added otherwise.
        rightFragment = Fragment.instantiate(getActivity(), BinderFragment.class.getName());
        ((BinderFragment) rightFragment).setLeftBtnClickedListener(this);

        if (leftFragment != null) {
            ((TimelineListFragment) leftFragment).setSelectedBinder(binderId);
        }

        Bundle argBundle = new Bundle();
        // Caller arguments are copied as given; without them the target view defaults to 0. The
        // binder VO is added in both cases.
        if (args != null) {
            argBundle.putAll(args);
        } else {
            argBundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
        }
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        argBundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        FragmentManager fm = super.getRetainedChildFragmentManager();
        if (FragmentUtil.findFragmentById(fm, R.id.right_layout) != null) {
            FragmentUtil.replaceFragmentById(fm, rightFragment, argBundle,
                    "binder_fragment", R.id.right_layout);
        } else {
            FragmentUtil.addFragmentById(fm, rightFragment, argBundle,
                    "binder_fragment", R.id.right_layout);
        }
        // Recorded after the transaction, so a later switchToView for the same id refreshes the
        // binder instead of rebuilding it.
        lastBinderId = binderId;
    }

    public void switchToView(UserBinder userBinder, Bundle args) {
        // Both arguments are required; a null Bundle or binder is only logged, and nothing
        // changes.
        if (args == null) {
            logger.error("switchToView extras is null");
            return;
        }

        if (userBinder == null) {
            logger.error("switchToChat, binder not loaded");
            return;
        }

        // A different binder gets a new fragment; the same binder just receives the new arguments.
        if (!userBinder.getBinderId().equals(lastBinderId)) {
            showBinder(userBinder, args);
        } else {
            if (rightFragment != null) {
                ((BinderFragment) rightFragment).updateWithArgs(args);
            }
        }
        // Because the flag is already true here, the single-pane branch picks binder-only whenever
        // a right fragment exists, and list-only only when none does. Example: a tablet outside
        // two-pane with a binder shown gets layout 2.
        isBinderOpenedInSinglePane = true;
        // Reset first, so opening a binder in two-pane always shows both panes, even if
        // binder-only was last in use.
        screenModeInLandscape = SHOW_IN_TWO_PANE;
        if (AndroidUtils.isTwoPaneMode(getActivity())) {
            setScreenMode(screenModeInLandscape);
            isBinderOpenedInSinglePane = true;
        } else {
            if (rightFragment != null && isBinderOpenedInSinglePane) {
                setScreenMode(SHOW_BINDER_ONLY);
            } else {
                setScreenMode(SHOW_IN_SIGNLE_PANE);
            }
        }
    }
}
