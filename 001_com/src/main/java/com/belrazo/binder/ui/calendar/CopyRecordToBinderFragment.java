package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;

/**
 * Picks the binder a meet's recording is copied to. Like forwarding, only a binder the user can
 * write to is taken; the pick is posted as the ActionEvent of the "action_id" argument (107) with
 * the binder as its source, which the meet info presenter handles.
 */
public class CopyRecordToBinderFragment extends ForwardBinderFragment {
}
