/*
 * Wraps a page element of a binder; its only field read is "svg_tag", fetched from the server on
 * each call and "" when absent.
 */
package com.belrazo.binder.model.entity;

/**
 * A drawn element of a page (object id = binder id; "page_id" names its page), kept as an SVG tag.
 */
public class BinderPageElement extends EntityBase {

    public BinderPageElement() {
    }

    public BinderPageElement(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getSvgTag() {
        return getString("svg_tag");
    }
}
