package com.lorvimex.androidplugin.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService base that keeps the device awake from the moment a receiver hands it work until
 * the work is handled: the receiver calls acquireStaticLock before startService, and
 * onHandleIntent releases the lock.
 */
public class NotificationWakefulIntentService extends IntentService {

	private static final String LOCK_NAME_STATIC = "com.lorvimex.androidplugin.notification.NotificationWakefulIntentService";
	/**
	 * Shared by every subclass and every start; getLock creates it on first use.
	 */
	private static PowerManager.WakeLock lockStatic = null;

	public NotificationWakefulIntentService(String name) {
		super(name);
	}

	/**
	 * Takes the shared partial wake lock; each acquire is matched by one release in
	 * onHandleIntent.
	 */
	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	/**
	 * synchronized so that two threads cannot each create a lock, which would lose one of the
	 * acquires.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			// Reference counted: n acquires need n releases before the device may sleep, so two
			// queued intents keep it awake until both are handled.
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	/**
	 * Subclasses do their work and then call through here so the lock taken by the receiver is
	 * released; a start without the lock releases nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		PowerManager.WakeLock lock = getLock(this);
		// Releasing a counted lock that is not held throws, hence the isHeld check.
		if (lock.isHeld()) {
			lock.release();
		}
	}
}
