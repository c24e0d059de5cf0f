/*
 * Receives GCM push messages and shows each one as a tappable notification that opens the URI in
 * the "launcher" extra. When the app's requested permissions include DISABLE_KEYGUARD, onMessage
 * first wakes the screen and disables the keyguard, and it re-enables the keyguard in finally
 * whether or not posting succeeds. The registration, unregistration and error callbacks are left
 * empty.
 */
package tw.com.milelix.mafia;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Handed to the base class in the constructor as the sender this service registers with.
	 */
	public static final String SENDER_ID = "466014849223";

	private String[] getPermissionList(Context context) {
		// Remains null when getPackageInfo or any other step throws; hasPermission treats null as
		// no permissions.
		String[] result = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName() , PackageManager.GET_PERMISSIONS);
			result = info.requestedPermissions;
		}
		catch (Throwable t) { }
		return result;
	}

	/**
	 * Returns true on the first exact match, and false for a null array or a null permission name.
	 */
	private boolean hasPermission(String[] permissions, String checkPermission) {
		boolean retval = false;
		if (permissions == null || checkPermission == null) {
			// Do nothing
		}
		else {
			for (String permission : permissions) {
				if (permission.equals(checkPermission)) {
					retval = true;
					break;
				}
			}
		}
		return retval;
	}

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context context, final Intent intent) {
		KeyguardLock keyguardLocker = null;
		try {
			// check permission for DISABLE_KEYGUARD
			String[] permissions = this.getPermissionList(context);
			final boolean canInteractWithUser = this.hasPermission(permissions, "android.permission.DISABLE_KEYGUARD");

			// Turn screen on
			if (canInteractWithUser) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// The wake lock is released right after acquiring; the wake-up flag has already
				// turned the screen on, and ON_AFTER_RELEASE keeps it on briefly.
				PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Your App Tag");
				wakelock.acquire();
				wakelock.release();
			}

			// Disable keyguard
			if (canInteractWithUser) {
				KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// Set before disableKeyguard so that finally re-enables the keyguard even when
				// building the notification fails.
				keyguardLocker = manager.newKeyguardLock("");
				keyguardLocker.disableKeyguard();
			}

			String launcher = intent.getStringExtra("launcher");
			String tickerText = intent.getStringExtra("tickerText");
			String contentTitle = intent.getStringExtra("contentTitle");
			String contentText = intent.getStringExtra("contentText");

			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
			Intent launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launcher));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launcherIntent, 0);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Reusing one constant id means a newer message overwrites the notification already
			// shown.
			notificationManager.notify(R.string.app_name, notification);
		}
		catch (Throwable t) {
			// Catching Throwable keeps a malformed message from escaping the callback; the error
			// is only logged.
			Log.e("GCMIntentService", "onMessage failed", t);
		}
		finally {
			// Reenable keyguard
			if (keyguardLocker != null) {
				keyguardLocker.reenableKeyguard();
			}
		}
	}
}
