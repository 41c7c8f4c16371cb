/*
 * Bean-serialized view object holding a BizGroupUnit's object id, with the entity's id stored as
 * item id; copyFrom fills it from an entity, and toBizGroupUnit builds a new entity from its ids.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BizGroupUnitVO extends EntityVO {
    public static final String KEY = "BizGroupUnitVO";

    public void copyFrom(BizGroupUnit group) {
        setObjectId(group.getObjectId());
        setItemId(group.getId());
    }

    public BizGroupUnit toBizGroupUnit() {
        BizGroupUnit ret = new BizGroupUnit();
        ret.setObjectId(this.getObjectId());
        ret.setId(getItemId());
        return ret;
    }
}
