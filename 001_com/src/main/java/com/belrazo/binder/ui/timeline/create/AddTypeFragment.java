/*
 * Shows a screen with two buttons and a Cancel action, and sends every click to an
 * AddTypePresenter, which calls back into this fragment's cancel, showNewBinder or showContacts.
 * The presenter is created in onCreate and given this view in onViewCreated, so it exists before
 * any click can reach onClick. Each callback then opens or closes an adaptive UI on the hosting
 * activity.
 */
package com.belrazo.binder.ui.timeline.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class AddTypeFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory,
                                                           AddTypeView {
    /**
     * Public and static but not final, so any code can reassign this tag.
     */
    public static String TAG = "add_type_fragment";

    private AddTypePresenter presenter;
    private Button addNewBinderButton;

    /**
     * The bar is titled Add, has no left button, and shows Cancel on the right; onClick treats
     * btn_right_text as that cancel action.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Add);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than with the view, so it exists before onViewCreated attaches this
        // fragment to it; initialize gets null because its data type is Void.
        presenter = new AddTypePresenterImpl();
        presenter.initialize(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_add_type, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches this fragment as the presenter's view before either button is given a listener.
        presenter.onViewCreate(this);

        addNewBinderButton = (Button) view.findViewById(R.id.btn_add_new_binder);
        addNewBinderButton.setOnClickListener(this);

        Button btnInviteTeamMembers = (Button) view.findViewById(R.id.btn_open_contacts);
        btnInviteTeamMembers.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the three below is ignored.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            presenter.onCancel();
        } else if (id == R.id.btn_add_new_binder) {
            presenter.onAddNewBinder();
        } else if (id == R.id.btn_open_contacts) {
            presenter.onOpenContacts();
        }

    }

    @Override
    public void cancel() {
        // Cancelling closes the adaptive UI on the hosting activity; nothing is reported back.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showNewBinder() {
        Bundle args = new Bundle();
        // The invite activity receives invite_type set to 1 as its only argument.
        args.putInt("invite_type", 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
    }

    @Override
    public void showContacts() {
        // Opens ContactsFragment inside the stack activity, passing no arguments.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ContactsFragment.class.getName(), null);
    }
}
