package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * BizGroupMemberVO is a view object of a business group member.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BizGroupMemberVO extends EntityVO {

}
