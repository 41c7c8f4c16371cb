/*
 * Lets a host answer whether each page action is allowed and toggle a recording indicator.
 */
package com.belrazo.binder.ui.pageview;

public interface ActionPanelCallback {

    boolean canAddPage();

    boolean canDeletePage();

    boolean canRotatePage();

    boolean canCreateToDo();

    boolean canForwardPage();

    void showRecIndicator(boolean show);
}
