/*
 * Moves a BinderFeedVO through an Android Parcel. writeToParcel stores a presence marker, then the
 * item id and the object id as two strings. The Parcel constructor, reached through CREATOR, reads
 * them back in the same order into a new BinderFeedVO, and getParcel returns the wrapped object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
  private BinderFeedVO binderFeedVO;
  public static final Creator CREATOR = new Creator();

  public BinderFeedVO$$Parcelable(Parcel in) {
    BinderFeedVO obj;
    // A marker of -1 stands for a null object, so no strings follow it. Any other value is read as
    // present.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderFeedVO = obj;
  }

  public BinderFeedVO$$Parcelable(BinderFeedVO binderFeedVO) {
    this.binderFeedVO = binderFeedVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(binderFeedVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderFeedVO, parcel, flags);
    }
  }

  /**
   * Reads the item id before the object id, the same order writeEntity writes them. Changing the
   * order on one side only would swap the two ids.
   */
  private BinderFeedVO readEntity(Parcel in) {
    BinderFeedVO binderFeedVO = new BinderFeedVO();

	binderFeedVO.setItemId(in.readString());
	binderFeedVO.setObjectId(in.readString());

    return binderFeedVO;
  }

  private void writeEntity(BinderFeedVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderFeedVO getParcel() {
    return binderFeedVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
    @Override
    public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderFeedVO$$Parcelable(parcel);
    }

    @Override
    public BinderFeedVO$$Parcelable[] newArray(int i) {
      return new BinderFeedVO$$Parcelable[i];
    }
  }
}
