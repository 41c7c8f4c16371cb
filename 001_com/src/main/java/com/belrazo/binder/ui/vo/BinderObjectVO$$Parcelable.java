/*
 * Writes a BinderObjectVO into an Android Parcel and reads it back. After an int presence marker
 * come three strings: the inner object id, the item id and the object id. The Parcel constructor,
 * reached through CREATOR, checks the marker and, if the object is present, fills a new
 * BinderObjectVO in that same order. getParcel returns the result.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
  private BinderObjectVO binderObjectVO;
  public static final Creator CREATOR = new Creator();

  public BinderObjectVO$$Parcelable(Parcel in) {
    BinderObjectVO obj;
    // A marker of -1 means null. Any other value is read as present.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderObjectVO = obj;
  }

  public BinderObjectVO$$Parcelable(BinderObjectVO binderObjectVO) {
    this.binderObjectVO = binderObjectVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(binderObjectVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderObjectVO, parcel, flags);
    }
  }

  private BinderObjectVO readEntity(Parcel in) {
    BinderObjectVO binderObjectVO = new BinderObjectVO();

	// The inner object id is read first, then the item id, then the object id, matching
	// writeEntity. Adding or moving a field on one side only would shift every value after it.
	binderObjectVO.setInnerObjectId(in.readString());
	binderObjectVO.setItemId(in.readString());
	binderObjectVO.setObjectId(in.readString());

    return binderObjectVO;
  }

  private void writeEntity(BinderObjectVO entity, Parcel parcel, int flags){
	// Writes the same three strings in the same order that readEntity reads them.
	parcel.writeString(entity.getInnerObjectId());
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderObjectVO getParcel() {
    return binderObjectVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
    @Override
    public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderObjectVO$$Parcelable(parcel);
    }

    @Override
    public BinderObjectVO$$Parcelable[] newArray(int i) {
      return new BinderObjectVO$$Parcelable[i];
    }
  }
}
