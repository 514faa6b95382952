/*
 * Robolectric tests of app start and notifications. Starting AppActivity must set AppContext to
 * the application and place a splash image on top of the content view until hideSplashView removes
 * it. An alarm broadcast must post a notification whose tap goes through NotificationReceiver and
 * starts AppActivity in a new task. The stat SDK is settled after each test.
 */
package com.alritra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritra.texas.ssjj.R;
import com.qihoo.sdk.report.StatTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void settleSdk() throws Exception {
		StatTestBase.settle();
	}

	@Test
	public void theStartShowsTheSplashUntilHideSplashView() {
		AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The start must set AppContext.getIns to the Robolectric application itself.
		assertSame(RuntimeEnvironment.getApplication(), AppContext.getIns());
		ViewGroup content = act.findViewById(android.R.id.content);
		// The splash is the last child added to android.R.id.content, which makes it the topmost
		// view.
		ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(R.drawable.splash_alritra, shadowOf(splash.getDrawable()).getCreatedFromResId());
		act.hideSplashView();
		// hideSplashView detaches the view rather than hiding it, so its parent becomes null.
		assertEquals(null, splash.getParent());
	}

	@Test
	public void alarmPostsTheNotificationAndItsTapBringsTheGameUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// AlarmReceiver gets this action with the content and key extras; content is expected as
		// both the title and the text.
		Intent alarm = new Intent(app, AlarmReceiver.class).setAction("notification_alarm_action")
				.putExtra("content", "Your chips are ready").putExtra("key", "daily");
		app.sendBroadcast(alarm);
		// Broadcasts are delivered on the main looper, so the looper is drained before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Your chips are ready", shadowOf(n).getContentTitle().toString());
		assertEquals("Your chips are ready", shadowOf(n).getContentText().toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());
		assertEquals("daily", tap.getStringExtra("key"));
		// Sending the PendingIntent delivers it to NotificationReceiver, which starts AppActivity;
		// a start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and that flag is
		// checked below.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
