package com.belrazo.binder.ui.notification;

import com.belrazo.binder.ui.app.IntegrationActivity;

/**
 * Target of MXNotificationHelper.getMXNotifiationIntent, the notifications a host app builds
 * from a push; routed like any other notification tap.
 */
public class MXRemoteNotificationActivity extends IntegrationActivity {
}
