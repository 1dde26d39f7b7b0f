/*
 * Tests the clock widget provider under Robolectric by sending ticks, changing preferences and
 * reading the drawables that the widget's views show. A fresh widget is added before each test.
 * The tick helper broadcasts the seconds update and returns the time it was drawn at. The face
 * helper builds the drawable ids expected for that time and style, and shownFace reads the ids
 * actually shown. Further tests click the widget's images to check the started intents, and check
 * the one-second alarm that drives the ticks and its cancelling on disable.
 */
package de.melvono.crazyclockwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CrazyclockProviderTest {
	/**
	 * Action of the broadcast that redraws the widget; the alarm test expects the scheduled alarm
	 * to carry this same action.
	 */
	static final String SECONDS_UPDATE = "de.melvono.crazyclockwidget.SECONDS_UPDATE";
	/**
	 * Image ids in left-to-right order: two hour digits, separator, two minute digits, separator,
	 * two second digits; face and shownFace index by this order.
	 */
	private static final int[] FACE = {R.id.digit_one, R.id.digit_two, R.id.dp_one, R.id.digit_three,
			R.id.digit_four, R.id.dp_two, R.id.digit_five, R.id.digit_six};
	/**
	 * Index is the digit's numeric value, so "zero" sits at 0 and the name of a drawable is a
	 * prefix plus this word.
	 */
	private static final String[] DIGITS = {"zero", "one", "two", "three", "four", "five", "six",
			"seven", "eight", "nine"};

	private final Application context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private int widgetId;

	@Before
	public void addWidget() {
		// Each test gets a new widget of the no-animation layout, so the widget id always points
		// at a widget from this test.
		widgetId = shadowOf(widgets).createWidget(CrazyclockProvider.class, R.layout.widgetmainnoanim);
	}

	/** Sends the tick through the manifest and returns the time read around it in pattern. */
	private String tick(String pattern) {
		// The pattern decides 24- or 12-hour reading, so expected digits match the format that the
		// provider was set to.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		for (;;) {
			String before = format.format(new Date());
			context.sendBroadcast(new Intent(SECONDS_UPDATE));
			shadowOf(Looper.getMainLooper()).idle();
			// Retries until the time read before and after the broadcast agree, so the returned
			// time is the one drawn; for example, "235959" before and "000000" after sends another
			// tick.
			if (before.equals(format.format(new Date()))) return before;
		}
	}

	private void set(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** The drawable ids that the widget shows, 0 where an image has none. */
	static int[] shownFace(AppWidgetManager widgets, int widgetId) {
		int[] shown = new int[FACE.length];
		for (int i = 0; i < FACE.length; i++) {
			Drawable image = ((ImageView) shadowOf(widgets).getViewFor(widgetId).findViewById(FACE[i])).getDrawable();
			// An image with no drawable gives 0, so a face with nothing shown reads as an all-zero
			// array.
			shown[i] = image == null ? 0 : shadowOf(image).getCreatedFromResId();
		}
		return shown;
	}

	/** The face that time ("hhmmss") gives with the digit set named prefix + digit. */
	private int[] face(String time, String prefix, String separator) {
		int[] face = new int[FACE.length];
		// digit only advances on digit images, so separators don't use a character of the time.
		for (int i = 0, digit = 0; i < FACE.length; i++) {
			String name = FACE[i] == R.id.dp_one || FACE[i] == R.id.dp_two ? separator
					: prefix + DIGITS[time.charAt(digit++) - '0'];
			// getIdentifier returns 0 for a name with no drawable, which then also compares with
			// an empty image.
			face[i] = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		}
		return face;
	}

	@Test
	public void faceShowsTheTimeIn24And12HourFormat() {
		String time = tick("HHmmss");
		assertArrayEquals(time, face(time, "", "dp"), shownFace(widgets, widgetId));

		set("pref_etp_timeformat", "12");
		time = tick("hhmmss");
		assertArrayEquals(time, face(time, "", "dp"), shownFace(widgets, widgetId));

		// After a change of time zone the next tick shows the new zone's time.
		TimeZone zone = TimeZone.getDefault();
		try {
			// Picks a zone whose current offset differs from the default, so the tick after the
			// change must show a different wall time.
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getOffset(System.currentTimeMillis()) == 0 ? "GMT+05:30" : "GMT"));
			time = tick("hhmmss");
			assertArrayEquals(time, face(time, "", "dp"), shownFace(widgets, widgetId));
		} finally {
			// Restores the zone, which is shared by the whole JVM and would otherwise leak into
			// later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void styleChoosesDigitsAndSeparator() {
		String[][] styles = {{"0", "neon_", "neon_dp"}, {"14", "mechanic_", "digital_black_dp"},
				{"18", "heart_", "heart_dp"}};
		for (String[] style : styles) {
			set("pref_etp_style", style[0]);
			String time = tick("HHmmss");
			assertArrayEquals(style[0] + " at " + time, face(time, style[1], style[2]), shownFace(widgets, widgetId));
		}

		set("pref_etp_style", "19");
		int fresh = shadowOf(widgets).createWidget(CrazyclockProvider.class, R.layout.widgetmainnoanim);
		assertArrayEquals(new int[FACE.length], shownFace(widgets, fresh));
	}

	@Test
	public void howOftenAnimatesAtTheSecondsOfTheSwitch() throws InterruptedException {
		// Setting 0 animates at seconds 0 to 3 of every ten: ticks go on until both layouts showed.
		boolean animatedSeen = false, stillSeen = false;
		// Repeats once a second until setting "0" has been seen both animated and not, so both
		// branches of its rule get checked.
		while (!(animatedSeen && stillSeen)) {
			for (String often : new String[] {"0", "1", "2", "3", "4"}) {
				set("pref_etp_HowOften", often);
				String time = tick("HHmmss");
				// In "HHmmss", index 4 is the tens of seconds, so '0' means seconds 00 to 09;
				// index 5 is the units digit.
				boolean firstTenSeconds = time.charAt(4) == '0';
				// Rule under test: "0" animates when the units of seconds are 0 to 3, "4" never
				// does, and "1" to "3" animate in the first ten seconds of each minute.
				boolean expected = often.equals("0") ? time.charAt(5) <= '3' : !often.equals("4") && firstTenSeconds;
				// A layout animation on the widget's root view marks the animated layout.
				boolean animated = ((ViewGroup) shadowOf(widgets).getViewFor(widgetId)).getLayoutAnimation() != null;
				assertEquals(often + " at " + time, expected, animated);
				if (often.equals("0")) {
					animatedSeen |= animated;
					stillSeen |= !animated;
				}
			}
			Thread.sleep(1000);
		}
	}

	private Intent click(int id) {
		shadowOf(widgets).getViewFor(widgetId).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the click started nothing; each call takes the started intent off the
		// queue.
		return shadowOf(context).getNextStartedActivity();
	}

	private Intent tapAction(String entry, int id) {
		set("pref_etp_startentries", entry);
		// The tick rebuilds the widget so its click handlers use the entry just set.
		tick("HHmmss");
		return click(id);
	}

	@Test
	public void digitOneOpensSettingsAndTheOthersTheChosenAction() {
		ComponentName settings = new ComponentName(context, PrefsActivity.class);
		ComponentName deskClock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
		ComponentName galaxyClock = new ComponentName("com.sec.android.app.clockpackage",
				"com.sec.android.app.clockpackage.ClockPackage");
		// Both clock apps are installed, and the tap is expected to pick the one with the
		// clockpackage name.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(galaxyClock);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(deskClock);

		// digit_one opens settings whatever entry is set, here "7", which on other images starts
		// nothing.
		assertEquals(settings, tapAction("7", R.id.digit_one).getComponent());
		assertEquals(settings, tapAction("0", R.id.digit_two).getComponent());
		assertEquals(settings, tapAction("9", R.id.dp_one).getComponent());
		assertEquals(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"),
				tapAction("1", R.id.digit_three).getComponent());
		assertEquals(galaxyClock, tapAction("2", R.id.digit_four).getComponent());
		Intent store = tapAction("3", R.id.dp_two);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("https://play.google.com/"), store.getData());

		set("pref_edit", "0301234567");
		Intent dial = tapAction("4", R.id.digit_five);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0301234567"), dial.getData());
		set("pref_edit", "example.org");
		assertEquals(Uri.parse("http://example.org"), tapAction("5", R.id.digit_six).getData());
		set("pref_edit", "https://x.org");
		assertEquals(Uri.parse("https://x.org"), tapAction("5", R.id.digit_six).getData());

		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, tapAction("6", R.id.digit_two).getAction());
		// Entry "7" still starts an intent, but one with no action and no component.
		Intent nothing = tapAction("7", R.id.digit_two);
		assertNull(nothing.getAction());
		assertNull(nothing.getComponent());
	}

	@Test
	public void updateSetsASecondTickThatRedrawsUntilDisabled() {
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The widget update schedules a repeating alarm with a one-second interval that carries
		// the seconds action.
		assertEquals(1000, alarm.getIntervalMs());
		assertEquals(SECONDS_UPDATE, shadowOf(alarm.operation).getSavedIntent().getAction());

		set("pref_etp_style", "16");
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 2 is the first separator, so this shows that firing the alarm redraws with the
		// style saved just before.
		assertEquals(R.drawable.ball_dp, shownFace(widgets, widgetId)[2]);

		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(context, CrazyclockProvider.class)));
		shadowOf(Looper.getMainLooper()).idle();
		// Disabling the provider must cancel the alarm, so no tick goes on after the last widget
		// is gone.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
