/*
 * Moves a BizGroupMemberVO through an Android Parcel. A null object becomes the int -1. A present
 * one becomes 1, followed by its item id and object id as strings. The Parcel constructor, called
 * from CREATOR, reads the marker and the two strings in that order into a new BizGroupMemberVO,
 * and getParcel returns it.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupMemberVO> {
  private BizGroupMemberVO bizGroupMemberVO;
  public static final Creator CREATOR = new Creator();

  public BizGroupMemberVO$$Parcelable(Parcel in) {
    BizGroupMemberVO obj;
    // A value of -1 yields null. Any other value causes readEntity to consume two strings.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    bizGroupMemberVO = obj;
  }

  public BizGroupMemberVO$$Parcelable(BizGroupMemberVO bizGroupMemberVO) {
    this.bizGroupMemberVO = bizGroupMemberVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(bizGroupMemberVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(bizGroupMemberVO, parcel, flags);
    }
  }

  private BizGroupMemberVO readEntity(Parcel in) {
    BizGroupMemberVO bizGroupMemberVO = new BizGroupMemberVO();

	// BizGroupMemberVO declares no fields of its own, so only the inherited item id and object id
	// are restored. They are read in the same order writeEntity writes them.
	bizGroupMemberVO.setItemId(in.readString());
	bizGroupMemberVO.setObjectId(in.readString());

    return bizGroupMemberVO;
  }

  private void writeEntity(BizGroupMemberVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  /**
   * Returns 0 because no file descriptors are written.
   */
  public int describeContents() {
    return 0;
  }

  @Override
  public BizGroupMemberVO getParcel() {
    return bizGroupMemberVO;
  }

  public static final class Creator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
    @Override
    public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BizGroupMemberVO$$Parcelable(parcel);
    }

    @Override
    public BizGroupMemberVO$$Parcelable[] newArray(int i) {
      return new BizGroupMemberVO$$Parcelable[i];
    }
  }
}
