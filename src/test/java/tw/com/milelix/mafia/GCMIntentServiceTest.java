/*
 * Checks, under Robolectric, what GCMIntentService posts for a push intent. push runs the
 * service's onCreate and then handleIntent on the test thread, and returns the app's
 * NotificationManager, whose shadow records each posted notification. A full push must post an
 * auto-cancelling notification whose tap opens the launcher URL, and must leave its wake lock
 * released. A push with no launcher extra must post nothing.
 */
package tw.com.milelix.mafia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private NotificationManager push(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushPostsNotificationThatOpensLauncher() {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("launcher", "http://localhost/play?id=7&x=1")
				.putExtra("tickerText", "ticker")
				.putExtra("contentTitle", "title")
				.putExtra("contentText", "text");
		// The notification is looked up by id, so the service must post it under R.string.app_name
		// for this to be non-null.
		Notification notification = shadowOf(push(intent)).getNotification(R.string.app_name);

		assertNotNull(notification);
		assertEquals("ticker", notification.tickerText.toString());
		assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Comparing the whole flags field means auto-cancel must be the only flag set, not merely
		// one of them.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://localhost/play?id=7&x=1", tap.getDataString());

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(wakeLock);
		// A wake lock must have been taken while the push was handled and released again before
		// handleIntent returned.
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void pushWithoutLauncherPostsNothing() {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tickerText", "ticker");
		assertTrue(shadowOf(push(intent)).getAllNotifications().isEmpty());
	}
}
