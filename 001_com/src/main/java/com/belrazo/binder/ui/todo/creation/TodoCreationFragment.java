package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {

    private ImageView ivSort;
    private EditText inputEditText;
    private Button sendButton;
    private View.OnClickListener sortClickListener;
    private UserBinder binder;

    /**
     * Only read in onViewCreated, so it must be set before the view is created; a later call does
     * not reach the icon already shown.
     */
    public void setIvSortOnClickListener(View.OnClickListener ivSortOnClickListener) {
        this.sortClickListener = ivSortOnClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcel under the key "UserBinderVO"; with no arguments at all,
        // getArguments() returns null and this line throws.
        binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivSort = (ImageView) view.findViewById(R.id.iv_sort);
        inputEditText = (EditText) view.findViewById(R.id.et_input);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        ivSort.setOnClickListener(sortClickListener);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // The button starts in whatever state the layout gives it and changes only on
                    // the first edit: an empty field hides it (GONE) and any character shows it.
                    sendButton.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks the raw text, so input made only of spaces passes and reaches
                // addTodo as an empty string after trim().
                if (!TextUtils.isEmpty(inputEditText.getText())) {
                    mPresenter.addTodo(inputEditText.getText().toString().trim());
                }
            }
        });

        // Runs last, after the views are found and the listeners are attached, so the presenter
        // can call back into clearInputText.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void clearInputText() {
        inputEditText.setText("");
        AndroidUtils.hideSoftKeyboard(getContext(), inputEditText);
    }
}
