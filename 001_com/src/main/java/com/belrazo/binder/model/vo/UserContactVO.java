/*
 * A mutable holder of a contact's email, first name and last name, filled through setters. Nothing
 * is checked, and every field starts null.
 */
package com.belrazo.binder.model.vo;

/**
 * A contact to add, as the contacts screens fill it in: email and name.
 */
public class UserContactVO {
    private String email;
    private String firstName;
    private String lastName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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
}
