package proxi.androidbook.sensor.proximity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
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
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private Notification notification() {
		return shadowOf(notifications).getNotification(MainActivity.uniqueID);
	}

	@Test
	public void launchOpensTheScreen() {
		AdView banner = (AdView) activity.findViewById(R.id.adView);
		assertSame(activity.adRequest, banner.request);
		assertTrue(shadowOf(activity.findViewById(R.id.exit)).getAnimations().get(0) instanceof TranslateAnimation);
		assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0);
		Object bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		ColorDrawable colour = ReflectionHelpers.getField(bar, "mBackground");
		assertEquals(Color.parseColor("#00bff3"), colour.getColor());
		assertNull(notification());
		assertTrue(shadowOf(sensors).hasListener(activity, proximity));
	}
}
