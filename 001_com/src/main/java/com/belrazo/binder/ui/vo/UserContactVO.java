/*
 * Adds no members to EntityVO; parcelling carries only its item id and object id.
 */
package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.BEAN)
public class UserContactVO extends EntityVO {
}
