/*
 * Counts elapsed time from a base taken from SystemClock.elapsedRealtime and reports it as hours,
 * minutes and seconds to a single listener. While started, a Handler message reposts itself every
 * second to recompute the fields, and stopping removes pending messages. The static
 * formatElapsedTime helpers turn those fields into display strings.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chronometer {

	private static Logger logger = LoggerFactory.getLogger(Chronometer.class);
	
	
	public interface OnChronometerTickListener {
		/**
		 * Notification that the chronometer has changed.
		 * @param elapsedHour
		 * @param elapsedMinute
		 * @param elapsedSecond
		 */
		void onChronometerTick(long elapsedHour, long elapsedMinute, long elapsedSecond);
	}

	/**
	 * elapsedRealtime in milliseconds that counts as zero; it is set at creation and moved by
	 * setBase and reset.
	 */
	private long                     base;
	private long                     elapsedHours;
	private long                     elapsedMinutes;
	private long                     elapsedSeconds;
	private OnChronometerTickListener listener;
	private boolean                  started;
	/**
	 * running tracks whether tick messages are queued, while started is the requested state;
	 * updateRunning makes running match started.
	 */
	private boolean                  running;
	private String                   format;
	private Object[]                 formatArgs = new Object[1];
	private StringBuilder            formatBuilder;
	private StringBuilder            recycleBuilder = new StringBuilder(8);

	private Chronometer() {
		setFormat(null);
		resetBase();
	}
	
	public static Chronometer createInstance() {
		return new Chronometer();
	}
	
	private void resetBase() {
		base = SystemClock.elapsedRealtime();
		updateElapsedTime(base);
	}
	
	public void setOnChronometerTickListener(OnChronometerTickListener listener) {
		// The listener gets the current values at once, without waiting for the next tick.
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onChronometerTick(elapsedHours, elapsedMinutes, elapsedSeconds);
		}
	}
	
	public void setFormat(String format) {
		this.format = format;
		if (format != null && formatBuilder == null) {
			formatBuilder = new StringBuilder(format.length() * 2);
		}
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setBase(long base) {
		this.base = base;
		updateElapsedTime(SystemClock.elapsedRealtime());
	}
	
	public long getBase() {
		return base;
	}
	
	public void start() {
		this.started = true;
		updateRunning();
	}
	
	public void stop() {
		this.started = false;
		updateRunning();
	}
	
	public void reset() {
		// setBase first reports zero to the listener, then stop ends the ticks; the base stays at
		// the reset moment.
		setBase(SystemClock.elapsedRealtime());
		stop();
	}
	
	public void setStarted(boolean started) {
		this.started = started;
		updateRunning();
	}
	
	public static String formatElapsedTime(StringBuilder recycle, long hours, long minutes, long seconds) {
		
		StringBuilder sb = recycle;
		if (sb == null) {
			sb = new StringBuilder(8);
		} else {
			sb.setLength(0);
		}
		Formatter f = new Formatter(sb, Locale.getDefault());
		if (hours > 0) {
			// Hours 1, minutes 2, seconds 5 give 1:02:05; with hours 0 the result is 02:05. A
			// passed builder is cleared first, so it holds only this result.
			return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
		} else {
			return f.format("%1$02d:%2$02d", minutes, seconds).toString();
		}
	}
	
	public static String formatElapsedTime(StringBuilder recycle, long minutes, long seconds) {
		
		StringBuilder sb = recycle;
		if (sb == null) {
			sb = new StringBuilder(8);
		} else {
			sb.setLength(0);
		}
		Formatter f = new Formatter(sb, Locale.getDefault());
		
		// Puts a line break between the minutes and the colon, so 2 minutes 5 seconds gives "2"
		// followed by ":05" on the next line.
		return f.format("%1$d\n:%2$02d", minutes, seconds).toString();
		
	}
	
	private synchronized void updateElapsedTime(long now) {
		
		long seconds = now - base;
		
		// Integer division drops the partial second, so 1999 ms after base reports 1 second.
		seconds /= 1000;
		
		updateTimeFields(seconds);
	}
	
	private void updateTimeFields(long seconds) {
		
		elapsedHours = 0;
		elapsedMinutes = 0;
		elapsedSeconds = 0;
		// For 3725 seconds: 1 hour, leaving 125, which gives 2 minutes and 5 seconds.
		if (seconds >= 60 * 60) {
			long hours = seconds / (60 * 60);
			seconds -= hours * 60 * 60;
			elapsedHours = hours;
		}
		if (seconds >= 60) {
			long minutes = seconds / 60;
			seconds -= minutes * 60;
			elapsedMinutes = minutes;
		}
		elapsedSeconds = seconds;
		
		if (listener != null) {
			listener.onChronometerTick(elapsedHours, elapsedMinutes, elapsedSeconds);
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the Chronometer,
	 * which must have a looper; ticks and listener calls run on that thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message m) {
			
			if (running) {
				updateElapsedTime(SystemClock.elapsedRealtime());
				// Reposts only while running, so clearing running or removing messages of type 2
				// ends the loop.
				sendMessageDelayed(Message.obtain(this, 2), 1000);
			}
		}
	};
	
	private void updateRunning() {
		boolean running = started;
		// Repeated start or stop calls do nothing, so a second start never queues a second tick
		// chain.
		if (running != this.running) {
			if (running) {
				updateElapsedTime(SystemClock.elapsedRealtime());
				handler.sendMessageDelayed(Message.obtain(handler, 2), 1000);
			} else {
				handler.removeMessages(2);
			}
			this.running = running;
		}
	}
	
	public boolean isRunning() {
		return this.running;
	}
}
