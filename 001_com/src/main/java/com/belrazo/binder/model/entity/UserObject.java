/*
 * Reads a user's fields from the server, whether the user is addressed directly or as an item of a
 * container. It works out the user id, the display name and whether the user is the signed-in one.
 */
package com.belrazo.binder.model.entity;

/**
 * A user: the user itself (object id = user id, no item id) or a user seen as an item of a container
 * (a binder member, a team member, a contact), whose fields carry the user's fields and "user_id".
 */
public class UserObject extends EntityBase {

    public UserObject() {
    }

    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public String getUserId() {
        // No item id means the handle is the user itself, so the object id is the user id;
        // otherwise the container's item names the user in "user_id".
        if (mId == null || mId.isEmpty()) {
            return mObjectId;
        }
        return getString("user_id");
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public String getName() {
        String first = getFirstName();
        String last = getLastName();
        // The trim covers a missing half: "Ann" with "" gives "Ann", and if both are empty the
        // name falls back to the email, which may be "" too.
        String name = (first + " " + last).trim();
        return name.isEmpty() ? getEmail() : name;
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhoneNum() {
        return getString("phone_num");
    }

    public String getPicture() {
        return getString("picture");
    }

    public String getPicture2x() {
        return getString("picture2x");
    }

    public String getPicture4x() {
        return getString("picture4x");
    }

    public boolean isEmailVerified() {
        return getBoolean("email_verified");
    }

    public boolean isMyself() {
        // Compares with the SDK's signed-in user id; a null id from the SDK gives false.
        String me = myUserId();
        return me != null && me.equals(getUserId());
    }

    /** The server keeps one connection, that of the signed-in user: only that user is online. */
    public boolean isOnline() {
        return isMyself();
    }

    public String getUniqueId() {
        return getString("unique_id");
    }

    public int getType() {
        return getInt("type");
    }

    public String getDivision() {
        return getString("division");
    }

    public String getDepartment() {
        return getString("department");
    }
}
