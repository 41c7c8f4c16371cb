/*
 * Defers building a fragment's content until it is first visible. onCreateView either builds at
 * once or installs an empty FrameLayout and keeps the saved state; setUserVisibleHint later runs
 * onCreateViewLazy once into that frame. The setContentView overrides route subclass content into
 * the frame, and getContentView returns that content rather than the frame. onDestroyView clears
 * all of it, so the next view goes through the same choice again.
 */
package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A fragment whose content can wait until it is first shown. With the argument
 * "intent_boolean_lazyLoad" set to true and the fragment not yet visible to the user (a page of a
 * pager that is not current), an empty frame stands in for the content, and
 * {@link #onCreateViewLazy(Bundle)} runs once the fragment becomes visible. Otherwise it runs while
 * the view is created. Subclasses build their content in onCreateViewLazy with setContentView.
 */
public abstract class LazyFragment extends MXFragment {
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    private boolean isInit;
    private Bundle savedState;
    private FrameLayout lazyLayout;
    private View lazyContent;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Bundle args = getArguments();
        boolean lazyLoad = args != null && args.getBoolean(INTENT_BOOLEAN_LAZYLOAD, false);
        // The hint stays true unless something such as a pager has marked the page hidden, so a
        // fragment shown outside a pager is built here even when lazy loading was asked for.
        if (!lazyLoad || getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        } else {
            savedState = savedInstanceState;
            lazyLayout = new FrameLayout(getActivity());
            super.setContentView(lazyLayout);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLayout is null before onCreateView and after onDestroyView, so a hint that arrives
        // while no view exists builds nothing; onCreateView then checks the hint itself. isInit
        // keeps a second visible hint from building again.
        if (isVisibleToUser && !isInit && lazyLayout != null) {
            isInit = true;
            onCreateViewLazy(savedState);
            savedState = null;
        }
    }

    /**
     * Builds the content; called once per view, when the fragment is first visible.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    @Override
    protected void setContentView(int layoutResId) {
        if (lazyLayout != null) {
            // The frame serves only as the parent for layout parameters; the View overload
            // attaches the inflated view and records it as lazyContent.
            setContentView(mInflater.inflate(layoutResId, lazyLayout, false));
        } else {
            super.setContentView(layoutResId);
        }
    }

    @Override
    protected void setContentView(View view) {
        if (lazyLayout != null) {
            lazyLayout.removeAllViews();
            lazyLayout.addView(view);
            lazyContent = view;
        } else {
            super.setContentView(view);
        }
    }

    @Override
    protected View getContentView() {
        return lazyContent != null ? lazyContent : super.getContentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view goes through the lazy choice again instead of believing it was
        // already built.
        isInit = false;
        savedState = null;
        lazyLayout = null;
        lazyContent = null;
    }
}
