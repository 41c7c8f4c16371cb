/*
 * Supplies the factory that builds page views; the default one returns a new PageContainerView
 * whatever the page type.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Makes the page views: a PageContainer view for a page type.
 */
public class PageContainerProvider {

    public interface PageContainerFactory {
        /** A view that is a PageContainer, for pages of the type. */
        ViewGroup create(Context context, int pageType);
    }

    /**
     * pageType is not read here, so files (type -1 from PageFragment) and every page type get the
     * same view.
     */
    private static final PageContainerFactory DEFAULT_FACTORY = new PageContainerFactory() {
        @Override
        public ViewGroup create(Context context, int pageType) {
            return new PageContainerView(context);
        }
    };

    private PageContainerProvider() {
    }

    public static PageContainerFactory getPageContainerFactory() {
        return DEFAULT_FACTORY;
    }
}
