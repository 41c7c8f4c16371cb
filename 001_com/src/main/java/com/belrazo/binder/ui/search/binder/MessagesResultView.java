/*
 * Declares no members of its own; everything comes from ResultView.
 */
package com.belrazo.binder.ui.search.binder;

public interface MessagesResultView extends ResultView {
}
