/*
 * Asserts nothing. It builds one RECEIVE intent from whichever of four system properties are set,
 * lets GCMIntentService handle it, and prints one line for each notification posted. Its output
 * therefore depends entirely on which properties the test JVM is started with.
 */
package tw.com.milelix.mafia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Delivers one push, made from the launcher, tickerText, contentTitle and contentText properties, and prints what the app posts. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

	@Test
	public void push() {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (String extra : new String[] { "launcher", "tickerText", "contentTitle", "contentText" }) {
			// An unset property leaves that extra out of the intent entirely, rather than adding
			// it with a null value.
			if (System.getProperty(extra) != null) {
				intent.putExtra(extra, System.getProperty(extra));
			}
		}
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// When the service posts nothing, the loop body never runs and the run prints no output at
		// all.
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			System.out.println("ticker=" + notification.tickerText
					+ " title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ " flags=" + notification.flags
					+ " tap=" + tap.getAction() + " " + tap.getDataString());
		}
	}
}
