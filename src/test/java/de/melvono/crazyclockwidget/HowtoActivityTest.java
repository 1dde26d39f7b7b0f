/*
 * Tests the how-to screen and its intro. Launching the how-to screen shows its text and starts the
 * intro activity on top. Its settings menu item opens the preferences screen. The intro shows the
 * logo, turns it, and finishes once the turn is over.
 */
package de.melvono.crazyclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Menu;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HowtoActivityTest {

	@Test
	public void launchShowsHowtoTextAndStartsIntroOnTop() {
		HowtoActivity activity = Robolectric.buildActivity(HowtoActivity.class).setup().get();

		TextView text = activity.findViewById(R.id.howtoText);
		assertEquals(activity.getString(R.string.lb_howto), text.getText().toString());
		assertEquals(StartAnimAct.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsMenuItemOpensPrefsActivity() {
		HowtoActivity activity = Robolectric.buildActivity(HowtoActivity.class).setup().get();
		// Takes the intro's start off the queue, so the next started activity read below is the
		// one from the menu.
		shadowOf(activity).getNextStartedActivity();
		// A PopupMenu is used only to get a real Menu to inflate the options into.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.howtoText)).getMenu();
		activity.onCreateOptionsMenu(menu);

		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
		assertEquals(PrefsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introTurnsLogoThenFinishes() {
		ActivityController<StartAnimAct> controller = Robolectric.buildActivity(StartAnimAct.class).create();
		ImageView logo = controller.get().findViewById(R.id.crazylogo);
		long start = SystemClock.uptimeMillis();

		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertFalse(controller.get().isFinishing());
		// Showing the screen draws its frames until the turn is over.
		controller.start().resume().visible();
		// Checks that at least one full rotation duration passed before finishing was seen, so
		// finish came from the animation's end and not earlier.
		assertTrue(SystemClock.uptimeMillis() - start >= AnimationUtils.loadAnimation(logo.getContext(), R.anim.rotation).getDuration());
		assertTrue(controller.get().isFinishing());
	}
}
