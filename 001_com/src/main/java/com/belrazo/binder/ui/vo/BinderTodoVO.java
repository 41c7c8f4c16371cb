package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

import org.parceler.Parcel;

/**
 * BinderTodoVO is a view object of BinderTodo.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderTodoVO extends EntityVO {
    /**
     * Key under which this view object is stored in and read from a bundle or intent extras.
     */
    public static final String KEY = "BinderTodoVO";

    /**
     * Copy the attribute values from BinderTodo instance container.
     * @param binderTodo binderTodo to be copied from.
     */
    public void copyFrom(BinderTodo binderTodo) {
        this.setObjectId(binderTodo.getObjectId());
        this.setItemId(binderTodo.getId());
    }

    /**
     * Get the copy of binder todo related to this view object.
     *
     * @return a copy of binderTodo
     */
    public BinderTodo toBinderTodo() {
        BinderTodo binderTodo = new BinderTodo();
        binderTodo.setObjectId(getObjectId());
        binderTodo.setId(getItemId());
        return binderTodo;
    }
}
