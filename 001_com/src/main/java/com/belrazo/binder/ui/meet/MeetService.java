/*
 * Foreground service that marks a meeting as running. Creating it posts ACTION_MEET_STARTED on the
 * event bus and shows a foreground notification; destroying it posts ACTION_MEET_ENDED. Tapping
 * the notification reopens the live meet activity with EXTRA_FOREGROUND_NOTIFICATION set to true,
 * which LiveMeetActivity reads to restore its parent screen on exit. An intent with
 * ACTION_END_MEET stops it; onBind returns null, so it is started, not bound.
 */
package com.belrazo.binder.ui.meet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeetService extends Service {

	public static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
	public static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";
	public static final String EXTRA_FOREGROUND_NOTIFICATION = "meet_foreground_notification";
	private static Logger logger = LoggerFactory.getLogger(MeetService.class);
	private Resources wrappedResources;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug("onCreate()");
		BusProvider.getInstance().register(this);

		ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_MEET_STARTED);
		BusProvider.getInstance().post(actionEvent);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setSmallIcon(R.drawable.mx_notification_small_icon);
		mBuilder.setColor(getResources().getColor(R.color.notification_bg));
		mBuilder.setContentTitle(getString(R.string.mx_notification_title));
		mBuilder.setContentText(getString(R.string.Meet_In_Progress));
        final Intent simpleIntent = new Intent(this, Navigator.getActivity(Navigator.LIVE_MEET_ACTIVITY));
		simpleIntent.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent but replaces
        // its extras with this intent's.
        final PendingIntent simplePendingIntent = PendingIntent.getActivity(this,0,simpleIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(simplePendingIntent);
		startForeground(-1001,mBuilder.build());
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service. Other actions, including
		// ACTION_START_MEET, fall through with no extra work, because setup happens once in
		// onCreate.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_END_MEET.equals(action))
				stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_MEET_ENDED);
		BusProvider.getInstance().post(actionEvent);
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * The notification colour in onCreate is read through this override, which wraps the base
	 * resources in MXResources when no wrapper is stored.
	 */
	@Override
	public Resources getResources() {
		if(wrappedResources == null)
			return new MXResources(super.getResources());

		return wrappedResources;
	}
}
