/*
 * Describes a member by an item id and an object id held as a view object.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

import org.parceler.Parcel;

/**
 * BinderMemberVO is a view object of BinderMember.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderMemberVO extends EntityVO {

    /**
     * Builds a new BinderMember each time it is called, with its id set from the item id and its
     * object id copied across.
     */
    public BinderMember toBinderMember() {
        BinderMember member = new BinderMember();
        member.setId(super.getItemId());
        member.setObjectId(super.getObjectId());
        return member;
    }
}
