/*
 * Robolectric tests that drive MainActivity by sending fake proximity readings through the shadow
 * SensorManager and moving the shadow clock between a near and a far reading. Each test then
 * checks what the activity did: the SERVICECMD broadcasts and their CMDNAME extras, the activities
 * it started, the notification under uniqueID, the vibration time and whether it still listens to
 * the sensor. launch registers the sensor and plants an old notification before the activity is
 * built, so every test starts from a resumed activity.
 */
package proxi.androidbook.sensor.proximity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.animation.TranslateAnimation;
import com.google.android.gms.ads.AdView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Single reading values: NEAR is 0 and FAR is 5.
	 */
	private static final float NEAR = 0, FAR = 5;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = app.getSystemService(SensorManager.class);
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
	private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		shadowOf(sensors).addSensor(proximity);
		// a notification left from an earlier run
		notifications.notify(MainActivity.uniqueID, new Notification());
		// setup() runs the activity through create, start and resume; launchOpensTheScreen expects
		// the planted notification to be gone after this.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Builds an event with one value and delivers it to every listener registered for that sensor;
	 * passing another sensor lets a test check that only proximity readings count.
	 */
	private void reading(Sensor sensor, float distance) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] { distance }).build());
	}

	/**
	 * The gap is the time the clock shows between the near and far readings, which is the hold
	 * length each test picks, for example 30, 300 or 1500 ms.
	 */
	private void wave(long gapMillis) {
		reading(proximity, NEAR);
		ShadowSystemClock.advanceBy(Duration.ofMillis(gapMillis));
		reading(proximity, FAR);
	}

	/** The swallowed first far reading, then the first wave. */
	private void firstWave() {
		reading(proximity, FAR);
		wave(500);
	}

	/**
	 * The shadow's broadcast list is not cleared as it is read, so each call returns every command
	 * sent since launch, in send order.
	 */
	private List<String> commands() {
		List<String> commands = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (MainActivity.SERVICECMD.equals(intent.getAction())) {
				commands.add(intent.getStringExtra(MainActivity.CMDNAME));
			}
		}
		return commands;
	}

	/** The actions of the started activities, oldest first; the home screen as "home". */
	private List<String> started() {
		List<String> actions = new ArrayList<>();
		// getNextStartedActivity removes and returns the newest start first, so inserting at index
		// 0 gives oldest first; each call empties the queue.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			actions.add(0, intent.hasCategory(Intent.CATEGORY_HOME) ? "home" : intent.getAction());
		}
		return actions;
	}

	private Notification notification() {
		return shadowOf(notifications).getNotification(MainActivity.uniqueID);
	}

	private long vibrated() {
		// Length of the last vibration in milliseconds, or 0 if nothing vibrated.
		return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
	}

	@Test
	public void launchOpensTheScreen() {
		AdView banner = (AdView) activity.findViewById(R.id.adView);
		assertSame(activity.adRequest, banner.request);
		assertTrue(shadowOf(activity.findViewById(R.id.exit)).getAnimations().get(0) instanceof TranslateAnimation);
		assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0);
		Object bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		// The action bar container keeps its background in a private field, so it is read by
		// reflection to check the colour.
		ColorDrawable colour = ReflectionHelpers.getField(bar, "mBackground");
		assertEquals(Color.parseColor("#00bff3"), colour.getColor());
		// The notification planted in launch must have been cancelled on start.
		assertNull(notification());
		assertTrue(shadowOf(sensors).hasListener(activity, proximity));
	}

	@Test
	public void firstWavePlaysPostsTheNotificationAndCloses() {
		reading(proximity, FAR);
		assertEquals(asList(), commands());
		wave(500);
		assertEquals(asList("play"), commands());
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.MUSIC_PLAYER", player.getAction());
		assertTrue((player.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("PROXIMITY MUSIC PRO", shadowOf(notification()).getContentTitle().toString());
		assertEquals("by-$alex doe & $robin roe", shadowOf(notification()).getContentText().toString());
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The activity finishes on the first wave but keeps its sensor listener, so later waves
		// still reach it.
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(sensors).hasListener(activity, proximity));
	}

	@Test
	public void laterWavesPlayThenMapPreviousNextStopAndExit() {
		firstWave();
		// Discards the player start from the first wave, so the next check sees only this wave's
		// starts.
		started();
		wave(300);
		assertEquals(asList("android.intent.action.MUSIC_PLAYER", "home"), started());
		wave(30);
		wave(30);
		wave(1500);
		// The 1500 ms waves are counted apart: the first leaves no vibration, and the second
		// vibrates 400 ms and exits.
		assertEquals(0, vibrated());
		wave(1500);
		assertEquals(400, vibrated());
		assertNull(notification());
		// After the exit the listener is removed, so the wave that follows adds no command and
		// starts nothing.
		assertFalse(shadowOf(sensors).hasListener(activity, proximity));
		wave(300);
		// Commands do not map one to one onto waves: six waves after the first give five commands
		// here.
		assertEquals(asList("play", "play", "next", "previous", "previous", "stop"), commands());
		assertEquals(asList(), started());
	}

	@Test
	public void exitButtonStopsAndCloses() {
		// Plants a notification again so the check at the end can show the exit click cancels it.
		notifications.notify(MainActivity.uniqueID, new Notification());
		activity.findViewById(R.id.exit).performClick();
		assertEquals("Exit", ShadowToast.getTextOfLatestToast());
		assertEquals(400, vibrated());
		assertEquals(asList("stop"), commands());
		assertEquals(asList("home"), started());
		assertNull(notification());
		assertTrue(activity.isFinishing());
		firstWave();
		wave(300);
		// Waves after the exit click add nothing beyond the single stop.
		assertEquals(asList("stop"), commands());
		// The listener is checked only after pause, stop and destroy.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(activity, proximity));
	}

	@Test
	public void backPostsTheNotificationAndGesturesGoOn() {
		activity.onBackPressed();
		assertEquals("PROXIMITY MUSIC PRO", shadowOf(notification()).getContentTitle().toString());
		assertTrue(activity.isFinishing());
		firstWave();
		wave(300);
		assertEquals(asList("play", "play", "next"), commands());
	}

	@Test
	public void notificationTapReopensMainActivityWhichCancelsIt() {
		firstWave();
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		assertNull(notification());
	}

	@Test
	public void readingFromAnotherSensorIsIgnored() {
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		reading(light, FAR);
		reading(light, NEAR);
		reading(light, FAR);
		assertEquals(asList(), commands());
		firstWave();
		assertEquals(asList("play"), commands());
	}

	@Test
	public void pauseAndAccuracyChangeResetTheHoldTimingAndStopMarker() {
		reading(proximity, FAR);
		reading(proximity, NEAR);
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		reading(proximity, FAR);
		// The log line for the far reading after the pause carries the current uptime.
		assertTrue(activity.msg.toString().startsWith("\nend1 time " + SystemClock.uptimeMillis()));
		wave(1500);
		reading(proximity, NEAR);
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		reading(proximity, FAR);
		wave(1500);
		reading(proximity, NEAR);
		// A change in accuracy resets the hold timing the same way a pause does.
		activity.onAccuracyChanged(proximity, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		ShadowSystemClock.advanceBy(Duration.ofMillis(30));
		reading(proximity, FAR);
		wave(1500);
		// Holds cut by a pause or an accuracy change do not reach the vibration, so nothing
		// vibrates.
		assertEquals(asList("play", "play", "stop", "stop", "stop"), commands());
		assertEquals(0, vibrated());
	}

	@Test
	public void windowBounds() {
		firstWave();
		// 3000, 3001 and 3002 ms test the edge of the long hold: only the wave at 3002 vibrates
		// and exits.
		wave(3000);
		wave(3001);
		wave(15);
		wave(15);
		assertEquals(0, vibrated());
		wave(3002);
		assertEquals(400, vibrated());
		assertNull(notification());
		assertEquals(asList("play", "play", "next", "next", "next", "previous", "stop"), commands());
	}

	@Test
	public void stopHoldAfterPreviousOrNextSendsStopAgain() {
		firstWave();
		wave(1500);
		wave(30);
		wave(1500);
		wave(300);
		wave(1500);
		// Each 1500 ms hold sends stop again, even right after a previous or next, without
		// vibrating.
		assertEquals(asList("play", "play", "stop", "previous", "stop", "next", "stop"), commands());
		assertEquals(0, vibrated());
	}
}
