/*
 * Shows the binders that can go into a category, lets the user tick some of them, and passes the
 * ticked ones to the presenter when the right bar button is pressed. onCreate builds the presenter
 * from the arguments, and onViewCreated attaches the adapter and then binds the view, which starts
 * the load. The presenter sends results back through setItems and ends the screen through close.
 * The adapter holds the selection, while the presenter does the loading and saving.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists binders so that the user can pick the ones to put into a category
 */
public class CategoryAddBindersFragment extends MXListFragment implements View.OnClickListener, SimpleBarConfigurationFactory, CategoryAddBindersView {
    public static final String TAG = "category_add_binders_fragment";


    /**
     * Null until onViewCreated; setItems and onClick check it, so a presenter result that arrives
     * earlier is dropped.
     */
    private CategoryAddBindersListAdapter listAdapter = null;
    private CategoryAddBindersPresenter presenter;
    private String initialTopic = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserCategory mCategory = null;
        // Requires an arguments bundle, because it is read without a null check. The category
        // comes wrapped by Parceler under the simple class name of UserCategoryVO and is turned
        // into a UserCategory for the presenter.
        Bundle args = super.getArguments();
        if (args.containsKey(UserCategoryVO.class.getSimpleName())) {
            Parcelable parcelable = args.getParcelable(UserCategoryVO.class.getSimpleName());
            UserCategoryVO categoryVO = (UserCategoryVO) Parcels.unwrap(parcelable);
            mCategory = categoryVO.toUserCategory();
        }

        presenter = new CategoryAddBindersPresenterImpl();
        presenter.initialize(mCategory);
        if(args.containsKey("initial_topic")) {
            this.initialTopic = args.getString("initial_topic");
            // With a topic, the presenter creates a category of that name on completion instead of
            // using the passed category.
            presenter.setTopic(this.initialTopic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_add_binders, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listAdapter = new CategoryAddBindersListAdapter(getActivity());
        // The adapter must exist before the presenter gets the view, because onViewCreate starts
        // the load and a result that reaches setItems with no adapter is dropped.
        getListView().setAdapter(listAdapter);
        if(presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if(presenter != null) {
            // The view is detached before teardown, so presenter replies that arrive later skip
            // the UI.
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        SimpleBarConfiguration barConfig = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Select);
                actionbar.showRightButtonAsNormal(R.string.Completed);
                actionbar.showDefaultBackButton(R.string.Back);
                // The left button is hidden when no topic was passed; when it is shown, its click
                // pops this fragment through onBack.
                if(TextUtils.isEmpty(initialTopic)) {
                    actionbar.hideLeftButton();
                }
            }
        };

        return barConfig;
    }

    @Override
    public void setItems(List<UserBinder> items) {
        if (listAdapter != null && items != null) {
            // Notifications stay off while the list is cleared, filled and sorted, so it redraws
            // once at notifyDataSetChanged. A null list leaves the current rows in place.
            listAdapter.setNotifyOnChange(false);
            listAdapter.clear();
            listAdapter.addAll(items);
            listAdapter.sort();
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            if (presenter != null && listAdapter != null) {
                // Passes the adapter's live selection list, not a copy.
                presenter.onCompleted(listAdapter.getSelectedBinders());
            }
        } else if (R.id.btn_left_text == id) {
            onBack();
        }
    }

    public void onCancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    protected void onBack() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void close() {
        onCancel();
    }
}
