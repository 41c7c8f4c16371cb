/*
 * Moves a BinderFileVO through an Android Parcel as a presence marker followed by two strings, the
 * item id and then the object id. CREATOR rebuilds the wrapper from the Parcel constructor, which
 * reads the fields in that order, and getParcel returns the object it holds, which may be null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
  private BinderFileVO binderFileVO;
  public static final Creator CREATOR = new Creator();

  public BinderFileVO$$Parcelable(Parcel in) {
    BinderFileVO obj;
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderFileVO = obj;
  }

  public BinderFileVO$$Parcelable(BinderFileVO binderFileVO) {
    this.binderFileVO = binderFileVO;
  }

  /**
   * A null object is written as the single int -1. Otherwise 1 is written, and then the two
   * strings.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    if(binderFileVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderFileVO, parcel, flags);
    }
  }

  private BinderFileVO readEntity(Parcel in) {
    BinderFileVO binderFileVO = new BinderFileVO();

	// The read order must match writeEntity. Only these two ids make the round trip.
	binderFileVO.setItemId(in.readString());
	binderFileVO.setObjectId(in.readString());

    return binderFileVO;
  }

  private void writeEntity(BinderFileVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderFileVO getParcel() {
    return binderFileVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
    @Override
    public BinderFileVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFileVO$$Parcelable(parcel);
    }

    @Override
    public BinderFileVO$$Parcelable[] newArray(int i) {
      return new BinderFileVO$$Parcelable[i];
    }
  }
}
