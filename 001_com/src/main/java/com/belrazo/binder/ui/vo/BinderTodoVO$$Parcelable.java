/*
 * Packs a BinderTodoVO into an Android Parcel as a presence marker followed by its item id and
 * object id strings. It unpacks them through CREATOR and the Parcel constructor in the same order
 * into a fresh BinderTodoVO. getParcel returns whatever object is wrapped, including null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO> {
  private BinderTodoVO binderTodoVO;
  public static final Creator CREATOR = new Creator();

  public BinderTodoVO$$Parcelable(Parcel in) {
    BinderTodoVO obj;
    // The sentinel -1 means a null object was written. Any other int means the two strings follow.
    if(in.readInt() == -1){
      obj = null;
    }else {
      obj = readEntity(in);
    }
    binderTodoVO = obj;
  }

  public BinderTodoVO$$Parcelable(BinderTodoVO binderTodoVO) {
    this.binderTodoVO = binderTodoVO;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    if(binderTodoVO == null){
      parcel.writeInt(-1);
    }else {
      parcel.writeInt(1);
      writeEntity(binderTodoVO, parcel, flags);
    }
  }

  /**
   * The field order here and in writeEntity must agree. For example, item id "a" and object id "b"
   * come back unchanged only if both sides use item id first.
   */
  private BinderTodoVO readEntity(Parcel in) {
    BinderTodoVO binderTodoVO = new BinderTodoVO();

	binderTodoVO.setItemId(in.readString());
	binderTodoVO.setObjectId(in.readString());

    return binderTodoVO;
  }

  private void writeEntity(BinderTodoVO entity, Parcel parcel, int flags){
	parcel.writeString(entity.getItemId());
	parcel.writeString(entity.getObjectId());
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public BinderTodoVO getParcel() {
    return binderTodoVO;
  }

  public static final class Creator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
    @Override
    public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel) {
      return new BinderTodoVO$$Parcelable(parcel);
    }

    @Override
    public BinderTodoVO$$Parcelable[] newArray(int i) {
      return new BinderTodoVO$$Parcelable[i];
    }
  }
}
