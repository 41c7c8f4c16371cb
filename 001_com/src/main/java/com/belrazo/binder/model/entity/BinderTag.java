/*
 * Wraps a binder tag, reading its "name" and "value" fields from the server on each call, each ""
 * when absent.
 */
package com.belrazo.binder.model.entity;

/**
 * A name/value tag of a binder (object id = binder id).
 */
public class BinderTag extends EntityBase {

    public BinderTag() {
    }

    public BinderTag(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }
}
