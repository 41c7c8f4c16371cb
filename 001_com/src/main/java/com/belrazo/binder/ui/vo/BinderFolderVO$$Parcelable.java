/*
 * Lets a BinderFolderVO travel inside an Android Parcel. A null is written as -1. A present object
 * is written as 1, followed by its item id and object id as strings. The Parcel constructor, used
 * by CREATOR, reverses this into a fresh BinderFolderVO, which getParcel returns.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
  private BinderFolderVO binderFolderVO;
  public static final Creator CREATOR = new Creator();

  public BinderFolderVO$$Parcelable(Parcel in) {
    BinderFolderVO obj;
    // The marker is checked before anything else is read. Any value other than -1 means the two
    // strings follow.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderFolderVO = obj;
  }

  public BinderFolderVO$$Parcelable(BinderFolderVO binderFolderVO) {
    this.binderFolderVO = binderFolderVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(binderFolderVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderFolderVO, parcel, flags);
    }
  }

  private BinderFolderVO readEntity(Parcel in) {
    BinderFolderVO binderFolderVO = new BinderFolderVO();

	binderFolderVO.setItemId(in.readString());
	binderFolderVO.setObjectId(in.readString());

    return binderFolderVO;
  }

  /**
   * The flags parameter is not used here. The strings go out in the order readEntity reads them
   * back: item id first, then object id.
   */
  private void writeEntity(BinderFolderVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderFolderVO getParcel() {
    return binderFolderVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
    @Override
    public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFolderVO$$Parcelable(parcel);
    }

    @Override
    public BinderFolderVO$$Parcelable[] newArray(int i) {
      return new BinderFolderVO$$Parcelable[i];
    }
  }
}
