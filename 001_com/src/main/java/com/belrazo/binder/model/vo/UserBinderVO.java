/*
 * A plain holder of one public field; nothing checks the topic.
 */
package com.belrazo.binder.model.vo;

/**
 * What the review screen hands to the model to create a binder: its topic.
 */
public class UserBinderVO {
    public String mTopic;
}
