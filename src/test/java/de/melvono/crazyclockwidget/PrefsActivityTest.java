/*
 * Tests the preferences screen: list values loaded from stored settings, choices written back for
 * the widget, and links that open app-store pages. The tap helper finds a preference's position in
 * the screen's list by identity and clicks it, as a user would. After each click the main looper
 * is run, so dialogs and started intents can be read at once.
 */
package de.melvono.crazyclockwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Taps the preference under key in the screen's list, as a user does. */
	private static void tap(PrefsActivity activity, String key) {
		// The root adapter lists the rows as shown, so the index found here is the position to
		// click.
		ListAdapter items = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == activity.findPreference(key)) {
				// Passes the position as the item id too, because the list's click handler
				// receives both values.
				activity.getListView().performItemClick(null, i, i);
			}
		}
		// Runs posted work, so a dialog or started activity from the click exists when the helper
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String list(PrefsActivity activity, String key) {
		return ((ListPreference) activity.findPreference(key)).getValue();
	}

	@Test
	public void openingSetsEachListFromItsText() {
		// With nothing stored, the lists default to "24" and "1".
		PrefsActivity fresh = Robolectric.setupActivity(PrefsActivity.class);
		assertEquals("24", list(fresh, "pref_timeformat"));
		assertEquals("1", list(fresh, "pref_style"));

		// Values are stored under the pref_etp_ keys that the widget reads, and the lists under
		// other keys must pick them up when the screen opens.
		prefs.edit().putString("pref_etp_timeformat", "12").putString("pref_etp_style", "16")
				.putString("pref_etp_HowOften", "3").putString("pref_etp_startentries", "5").commit();
		PrefsActivity activity = Robolectric.setupActivity(PrefsActivity.class);
		assertEquals("12", list(activity, "pref_timeformat"));
		assertEquals("16", list(activity, "pref_style"));
		assertEquals("3", list(activity, "pref_HowOften"));
		assertEquals("5", list(activity, "pref_start_entries"));
	}

	@Test
	public void choosingAListEntryStoresItForTheWidget() {
		PrefsActivity activity = Robolectric.setupActivity(PrefsActivity.class);
		tap(activity, "pref_style");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 16 of the style dialog is expected to store the value "16".
		dialog.getListView().performItemClick(null, 16, 16);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("16", prefs.getString("pref_etp_style", null));
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int widgetId = shadowOf(widgets).createWidget(CrazyclockProvider.class, R.layout.widgetmainnoanim);
		// A widget added after the choice shows the ball separator at index 2, which shows that
		// the widget reads the stored style.
		assertEquals(R.drawable.ball_dp, CrazyclockProviderTest.shownFace(widgets, widgetId)[2]);
	}

	@Test
	public void linksOpenTheirStorePages() {
		PrefsActivity activity = Robolectric.setupActivity(PrefsActivity.class);
		String[][] links = {{"pref_rate", "market://details?id=de.melvono.crazyclockwidget"},
				{"pref_website", "market://search?q=pub:example-soft"},
				{"pref_buy", "market://details?id=com.example.crazyclockpay"}};
		for (String[] link : links) {
			tap(activity, link[0]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse(link[1]), started.getData());
		}

		// With no app-store app to open market links, a tap must not crash the screen.
		shadowOf(context).checkActivities(true);
		tap(activity, "pref_rate");
	}
}
