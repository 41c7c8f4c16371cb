/*
 * Plain holder for a user's first name, last name, phone number and email, set and read through
 * getters and setters with no checks; every field stays null until set.
 */
package com.belrazo.binder.ui.vo;

public class UserProfileVO {
    private String firstName;
    private String lastName;
    private String phoneNum;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
