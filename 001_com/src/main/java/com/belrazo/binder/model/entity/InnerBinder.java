package com.belrazo.binder.model.entity;

/**
 * The binder a user's binder entry refers to.
 */
public class InnerBinder extends BinderObject {

    public InnerBinder(String binderId) {
        super(binderId);
    }
}
