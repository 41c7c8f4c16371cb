/*
 * Flattens a BinderMemberVO into an Android Parcel and rebuilds it. writeToParcel writes an int
 * marker and then the item id and object id strings. CREATOR calls the Parcel constructor, which
 * checks the marker and, if the object is present, reads the strings back in the same order.
 * getParcel returns the rebuilt or wrapped object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BinderMemberVO> {
  private BinderMemberVO binderMemberVO;
  public static final Creator CREATOR = new Creator();

  public BinderMemberVO$$Parcelable(Parcel in) {
    BinderMemberVO obj;
    // -1 decodes to null. Any other marker value leads to readEntity.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderMemberVO = obj;
  }

  public BinderMemberVO$$Parcelable(BinderMemberVO binderMemberVO) {
    this.binderMemberVO = binderMemberVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(binderMemberVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderMemberVO, parcel, flags);
    }
  }

  /**
   * The new object gets only the item id and the object id, read in the same order writeEntity
   * used.
   */
  private BinderMemberVO readEntity(Parcel in) {
    BinderMemberVO binderMemberVO = new BinderMemberVO();

	binderMemberVO.setItemId(in.readString());
	binderMemberVO.setObjectId(in.readString());

    return binderMemberVO;
  }

  private void writeEntity(BinderMemberVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  /**
   * Returns 0 because only an int and strings are written and no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  @Override
  public BinderMemberVO getParcel() {
    return binderMemberVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderMemberVO$$Parcelable> {
    @Override
    public BinderMemberVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderMemberVO$$Parcelable(parcel);
    }

    @Override
    public BinderMemberVO$$Parcelable[] newArray(int i) {
      return new BinderMemberVO$$Parcelable[i];
    }
  }
}
