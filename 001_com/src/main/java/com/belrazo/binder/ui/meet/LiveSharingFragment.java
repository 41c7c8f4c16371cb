/*
 * Concrete, empty subclass that lets the abstract AbsLiveSharingFragment be instantiated.
 */
package com.belrazo.binder.ui.meet;

public class LiveSharingFragment extends AbsLiveSharingFragment {

}
