/*
 * Lets a page view receive the IPageControl through which its hosting screen answers the page's
 * requests.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

/**
 * A view that shows one page of a binder (the page is its tag, or set on it). The screen that
 * hosts it answers the page's requests (menus, pickers, tools) through the IPageControl.
 */
public interface PageContainer {
    void setPageControl(IPageControl pageControl);
}
