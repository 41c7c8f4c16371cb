/*
 * Concrete member profile screen that keeps every MemberProfileFragment default unchanged.
 */
package com.belrazo.binder.ui.profile;

public class BinderMemberProfileFragment extends MemberProfileFragment {
}
