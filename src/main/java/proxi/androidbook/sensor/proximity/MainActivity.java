package proxi.androidbook.sensor.proximity;

import android.support.v7.app.ActionBar;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * This activity turns proximity near/far timings into play, stop, previous and next broadcasts to
 * the music service.
 */
public class MainActivity extends ActionBarActivity implements
		SensorEventListener {
	public static String CMDTOGGLEPAUSE = "togglepause";
	public static String CMDPLAY = "play";
	public static String CMDPAUSE = "pause";
	public static String CMDPREVIOUS = "previous";
	public static String CMDNEXT = "next";
	/**
	 * Commands go out as broadcasts on this action, with the command word in the CMDNAME extra.
	 */
	public static String SERVICECMD = "com.android.music.musicservicecommand";
	public static String CMDNAME = "command";
	public static String CMDSTOP = "stop";
	/**
	 * This one id is used for every notify and cancel, so a new notification replaces the old one
	 * and cancel removes it.
	 */
	static int uniqueID = 19979;
	AdRequest adRequest;
	Button exit;
	int i;
	AdView mAdView;
	public SensorManager mgr;
	NotificationManager nm;
	MediaPlayer player;
	public Sensor proximity;
	long gap = 0;
	long end = 0;
	long start = 0;
	long finalTime = 0;
	/*
	 * x is temporary,, off is for holding that if i tends to close when there
	 * begins on event.., launched is same for once when ther will be close event..,
	 * lok is exit
	 */int x = 0, y = 0, off = 0, launched = 0, lok = 7;
	/**
	 * Entries are inserted at index 0, so the newest text comes first.
	 */
	public StringBuilder msg = new StringBuilder(2048);
	Boolean flag = true;
/**
 * it is for do not need close&far event when there will be start event
 */
	Boolean firstFar = true;/**
	 * it is for once when ther will be close event..,
	 */
	Boolean firstWave = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        mAdView = (AdView) findViewById(R.id.adView);
    	adRequest = new AdRequest.Builder().build();
    	mAdView.loadAd(adRequest);
		
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;// i didn't understand but yeah it sets
										// full brightness
		getWindow().setAttributes(layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00bff3")));
		exit = (Button) findViewById(R.id.exit);
		// when it starts or resumes we need fresh mgr and sensor
		mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = mgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		nm = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// This removes a notification left from an earlier run once the activity is open again.
		nm.cancel(uniqueID);
		// here is animation on exit button..,
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.animationfile);
		exit.startAnimation(translate);
		// here is exit button listener whether we want to exit!
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), "Exit", Toast.LENGTH_SHORT)
						.show();
				// Setting lok to 9 before finishing stops any sensor events still delivered from
				// acting.
				off = 97;
				lok = 9;
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(400);
				Intent stop = new Intent(SERVICECMD);
				stop.putExtra(CMDNAME, CMDSTOP);
				sendBroadcast(stop);
				nm.cancel(uniqueID);
				Intent startMain = new Intent(Intent.ACTION_MAIN);// I AM GOING TO
																// HOME
				startMain.addCategory(Intent.CATEGORY_HOME);
				// Home is launched into its own task.
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				finish();
			}
		});
	}
	@Override
    public void onDestroy(){
       mAdView.destroy();
       // once gesture handling has ended (lok 9) the listener is released
       if (lok == 9) mgr.unregisterListener(this);
       super.onDestroy();
    }
	@Override
	public void onResume() {
		super.onResume();
		msg.insert(0, "\n resume ");
		mgr.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		mAdView.resume();
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
		// These resets clear timing and the off marker, so a hold begun before the pause is not
		// measured across it.
		gap = 0;
		start = 0;
		end = 0;
		off=0;
		// the listener stays registered so gestures still work in the background
		mgr.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The same reset as in onPause.
		gap = 0;
		start = 0;
		end = 0;
		off=0;
		msg.insert(0, "on accuracy changed " + accuracy);
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = mgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);// over again creating the proximity and mgr
		// Events are handled only while lok is 7. Every branch that exits sets lok to 9 and
		// nothing sets it back, so gesture handling stays off for this instance from then on.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && lok == 7) {// lok
																			// means
																			// manage
																			// lock
			if (event.values[0] == 0) {// now we found that it is near use
										// the start variable to hold
										// the time at this point.
				// Each near reading overwrites start, so the gap is always measured from the
				// latest near.
				start = SystemClock.uptimeMillis();// this returns the time when
													// it is close.
				msg.insert(0, "\nstart time " + start);
			} else {// now found that it is far ,use the start variable to
					// hold previously called time as the start time and take
					// the end time at this point.
				if (firstFar) {// do not need close&far event when there will
							// be start event
					firstFar = false;
				} else {
					// The second far reading runs this block once. After it, firstWave stays false and
					// far readings go to the gesture branches.
					if (firstWave) {

						// first close&far gesture: start playing the music,
						// post the notification and close the activity

						end = SystemClock.uptimeMillis(); // give the time
															// when the hand is
															// removed
						gap = end - start; // this is the gap between two
													// touches!
						msg.insert(0, "\nend1 time " + gap);

						Intent intent = new Intent(
								"android.intent.action.MUSIC_PLAYER");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// force
																		// a
																		// APP
																		// from
																		// non
																		// activity
																		// contests
						startActivity(intent);

						Intent play = new Intent(SERVICECMD);
						play.putExtra(CMDNAME, CMDPLAY);
						sendBroadcast(play);// broadcast the command to the
											// music player

						Intent reopen = new Intent(this, MainActivity.class);
						// this pendingIntent call the MainActivity
						PendingIntent pi = PendingIntent.getActivity(this, 0,
								reopen, 0);
						String body = "by-$alex doe & $robin roe";
						String title = "PROXIMITY MUSIC PRO";
						Notification n = new Notification(R.drawable.icon,
								body, System.currentTimeMillis());// android's
																	// builtin
																	// notify
																	// widget
						n.setLatestEventInfo(this, title, body, pi);
						n.defaults = Notification.DEFAULT_LIGHTS;// default led
																	// to be
																	// turned on!
						nm.notify(uniqueID, n);// broadcast it in the statusbar

						finish();
						firstWave = false;// now always it should go to else!
					} else if (start != 0) {
						// with no near since a reset (pause, accuracy change) this far is not measured
						// when there is far event of proximity
						if (flag) {// this is holding for the proxi is first
									// far!
									// that means now next is 2 close!
							if (launched == 0) {
								// once only: start the player and go to the
								// home screen

								Intent intent = new Intent(
										"android.intent.action.MUSIC_PLAYER");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

								Intent play = new Intent(SERVICECMD);
								play.putExtra(CMDNAME, CMDPLAY);
								sendBroadcast(play);

								Intent startMain = new Intent(
										Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);

								// Any nonzero value keeps this launch block from running again in
								// this instance.
								launched = 'a';
							}
							end = SystemClock.uptimeMillis(); // give the time
																// when the hand
																// is removed
							gap = end - start; // this is the gap between
														// two touches!
							msg.insert(0, "\nend2 time " + gap);
							// gap is the uptime gap from the last near reading to this far
							// one. For example, near at 10000 and far at 11500 gives 1500, which
							// falls in the stop window. A gap of exactly 3000 or 3001 misses both
							// bounds and counts as next.
							if (gap > 900 && gap < 3000) {
								// A first hold in this window sends stop and sets off to 97. A
								// second hold before any previous or next vibrates and exits
								// without sending stop again.
								if (off == 97) {
									// if i double stop.., and then do start on
									// double then the music shuldn't stop
									Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
									vibrator.vibrate(400);

									nm.cancel(uniqueID);
									lok = 9;
									mgr.unregisterListener(this);
									finish();
								} else {
									off = 97;
									Intent stop = new Intent(SERVICECMD);
									stop.putExtra(CMDNAME, CMDSTOP);
									sendBroadcast(stop);
									gap = 0;
								}
							} else if (gap > 3001) {
								// long hold: stop the music and exit

								off = 97;
								Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
								vibrator.vibrate(400);
								Intent stop = new Intent(SERVICECMD);
								stop.putExtra(CMDNAME, CMDSTOP);
								sendBroadcast(stop);

								nm.cancel(uniqueID);
								lok = 9;
								mgr.unregisterListener(this);
								finish();
							} else if (gap < 50 && gap > 20) {
								off = 0;
								flag = false;
								// previous
								Intent previous = new Intent(SERVICECMD);
								previous.putExtra(CMDNAME, CMDPREVIOUS);
								sendBroadcast(previous);
							} else {
								// Previous or next clears off, so the next hold sends stop again
								// instead of exiting.
								off = 0;
								// next
								Intent next = new Intent(SERVICECMD);
								next.putExtra(CMDNAME, CMDNEXT);
								sendBroadcast(next);

								flag = false;
							}

						} else {
							end = SystemClock.uptimeMillis(); // give the time
																// when the hand
																// is removed
							gap = end - start; // this is the gap between
														// two touches!now the
														// close
							msg.insert(0, "\nend3 time " + gap);
							// This uses the same windows as the branch above, except for the lower
							// bound on previous.
							if (gap > 900 && gap < 3000) {
								if (off == 97) {
									// if i double stop.., and then do start on
									// double then the music shuldn't stop
									Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
									vibrator.vibrate(400);

									nm.cancel(uniqueID);
									lok = 9;
									mgr.unregisterListener(this);
									finish();
								} else {
									off = 97;

									Intent stop = new Intent(SERVICECMD);
									stop.putExtra(CMDNAME, CMDSTOP);
									sendBroadcast(stop);
									gap = 0;
								}

							} else if (gap > 3001) {
								off = 97;
								Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
								vibrator.vibrate(400);
								Intent stop = new Intent(SERVICECMD);
								stop.putExtra(CMDNAME, CMDSTOP);
								sendBroadcast(stop);
								nm.cancel(uniqueID);

								lok = 9;
								mgr.unregisterListener(this);
								finish();
							}

							else if (gap < 50 && gap > 10) {
								off = 0;
								flag = true;
								Intent previous = new Intent(SERVICECMD);
								previous.putExtra(CMDNAME, CMDPREVIOUS);
								sendBroadcast(previous);
							} else {
								off = 0;
								Intent next = new Intent(SERVICECMD);
								next.putExtra(CMDNAME, CMDNEXT);
								sendBroadcast(next);

								flag = true;
							}

						}

					}
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// just overriding the backpressed method..
		Intent reopen = new Intent(this, MainActivity.class);
		// this pendingIntent call the MainActivity
		PendingIntent pi = PendingIntent.getActivity(this, 0, reopen, 0);
		String body = "by-$alex doe & $robin roe";
		String title = "PROXIMITY MUSIC PRO";
		Notification n = new Notification(R.drawable.icon, body,
				System.currentTimeMillis());// android's builtin notify widget
		n.setLatestEventInfo(this, title, body, pi);
		n.defaults = Notification.DEFAULT_LIGHTS;// default led to be turned on!
		nm.notify(uniqueID, n);// broadcast it in the statusbar

		finish();
		super.onBackPressed();
	}
}
