/*
 * Carries a BinderPageVO through an Android Parcel as an int presence marker and two strings, the
 * item id and the object id. The Parcel constructor, which CREATOR calls, reads that sequence back
 * into a new BinderPageVO, and getParcel returns the object that is held.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
  private BinderPageVO binderPageVO;
  public static final Creator CREATOR = new Creator();

  public BinderPageVO$$Parcelable(Parcel in) {
    BinderPageVO obj;
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderPageVO = obj;
  }

  public BinderPageVO$$Parcelable(BinderPageVO binderPageVO) {
    this.binderPageVO = binderPageVO;
  }

  /**
   * Writes -1 when the object is null and nothing else. Otherwise it writes 1 and then the two
   * ids.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    if(binderPageVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderPageVO, parcel, flags);
    }
  }

  private BinderPageVO readEntity(Parcel in) {
    BinderPageVO binderPageVO = new BinderPageVO();

	// Item id first, then object id, in the same order as writeEntity.
	binderPageVO.setItemId(in.readString());
	binderPageVO.setObjectId(in.readString());

    return binderPageVO;
  }

  private void writeEntity(BinderPageVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderPageVO getParcel() {
    return binderPageVO;
  }

  /**
   * Android finds this Creator through the static CREATOR field and uses it to rebuild wrappers.
   */
  public static final class Creator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
    @Override
    public BinderPageVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderPageVO$$Parcelable(parcel);
    }

    @Override
    public BinderPageVO$$Parcelable[] newArray(int i) {
      return new BinderPageVO$$Parcelable[i];
    }
  }
}
