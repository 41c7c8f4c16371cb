/*
 * Contract for one binder page: init binds the page and its listener, and subscribe starts change
 * events. The other methods read or change elements, comments, name, rotation, editor and vector,
 * each reporting through a Callback, and cleanup stops the events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

import java.util.List;

public interface PageProfileInteractor extends Interactor {
    /**
     * Receives changes to the page itself, plus element and comment changes that belong to the
     * bound page.
     */
    interface OnBinderPageCallback {
        void onPageElementsCreated(List<BinderPageElement> elements);
        void onPageElementsUpdated(List<BinderPageElement> elements);
        void onPageElementsDeleted(List<BinderPageElement> elements);
        void onPageUpdated();
        void onPageVectorUpdated();
        void onPageDeleted();
        void onPageCommentsCreated(List<BinderComment> comments);
        void onPageCommentsUpdated(List<BinderComment> comments);
        void onPageCommentsDeleted(List<BinderComment> comments);
    }


    void init(BinderPage page, OnBinderPageCallback callback);

    /** From now on changes of the page reach the OnBinderPageCallback. */
    void subscribe();

    void retrieveElements(Callback<List<BinderPageElement>> callback);

    /** Adds a drawn element, kept as an SVG tag in the page's picture coordinates. */
    void createElement(String svgTag, Callback<BinderPageElement> callback);

    void deleteElement(BinderPageElement element, Callback<Void> callback);

    void retrieveComments(Callback<List<BinderComment>> callback);

    void createComment(String text, String mediaPath, long mediaDuration, Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);

    void rename(String name, Callback<Void> callback);

    /**
     * Degrees are added to the current rotation and wrapped into the range 0 to 359.
     */
    void rotate(long degrees, Callback<Void> callback);

    /** Makes the signed-in user the page's editor; 409 while someone else edits it. */
    void requestPageEditor(Callback<Void> callback);

    void removePageEditor(Callback<Void> callback);

    /**
     * When notify is true a feed entry is also posted; the bound listener hears
     * onPageVectorUpdated either way.
     */
    void updateVector(String path, boolean notify, Callback<Void> callback);

    void cleanup();
}
