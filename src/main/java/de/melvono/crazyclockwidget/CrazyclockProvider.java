/*
 * Draws a six-digit clock on a home-screen widget from digit pictures and keeps it ticking with a
 * repeating alarm. onUpdate registers the alarm once. Each alarm broadcast, like every other
 * broadcast this provider gets, lands in onReceive. onReceive formats the current time into the
 * fields one to six, picks a layout with or without animation, has setImage fill the views from
 * the chosen digit table, sets the click actions, and pushes the views to every instance of the
 * widget. All options are strings in the default shared preferences, parsed to numbers where
 * needed, and onDisabled cancels the alarm.
 */
package de.melvono.crazyclockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CrazyclockProvider extends AppWidgetProvider {
	
	/**
	 * Always yields six digits with a 24-hour hour, e.g. 14:05:37 becomes "140537". Being static,
	 * one instance is shared by every provider object.
	 */
	private static final SimpleDateFormat eurodateStyle = new
		  SimpleDateFormat("HHmmss");
	/**
	 * 12-hour form with the marker after a space, e.g. 14:05:37 becomes "020537 PM"; onReceive
	 * reads only the first six characters, so the marker is never drawn.
	 */
	private static final SimpleDateFormat ampmdateStyle = new
		  SimpleDateFormat("hhmmss a");
	
	/**
	 * myPreference and editor are fetched again from the context on every broadcast, so nothing
	 * from an earlier broadcast is relied on.
	 */
	private SharedPreferences myPreference;
	Integer pref_etp_timeformat, pref_etp_style, pref_etp_HowOften, pref_etp_startentries, pref_etp_animation;
	private SharedPreferences.Editor editor;
	
	/**
	 * Set only in onUpdate; a non-null value means this instance has already registered the
	 * repeating alarm.
	 */
	private AlarmManager mAlarmManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;

	/**
	 * The six digits of the current time in the order hours, minutes, seconds; onReceive fills
	 * them before it calls setImage, which uses them directly as indexes into a digit table.
	 */
	private Integer one, two, three, four, five, six;
	
	/**
	 * The formatted time the digits are cut from: exactly six characters in 24-hour form, longer
	 * in 12-hour form because of the marker.
	 */
	private String actualTime;

	// define Pictures arrays

		
		private int[] mBlackDigits      = new int[]{
				R.drawable.digital_black_zero, R.drawable.digital_black_one, R.drawable.digital_black_two,
				R.drawable.digital_black_three, R.drawable.digital_black_four, R.drawable.digital_black_five,
				R.drawable.digital_black_six, R.drawable.digital_black_seven, R.drawable.digital_black_eight,
				R.drawable.digital_black_nine
		};

		/**
		 * Like every digit table here, entry i is the picture for digit i, so each table needs ten
		 * entries in the order zero to nine; setImage indexes them with the parsed digits.
		 */
		private int[] mGreenDigits      = new int[]{
				R.drawable.digital_green_zero, R.drawable.digital_green_one, R.drawable.digital_green_two,
				R.drawable.digital_green_three, R.drawable.digital_green_four, R.drawable.digital_green_five,
				R.drawable.digital_green_six, R.drawable.digital_green_seven, R.drawable.digital_green_eight,
				R.drawable.digital_green_nine
		};

		private int[] mYellowDigits      = new int[]{
				R.drawable.digital_yellow_zero, R.drawable.digital_yellow_one, R.drawable.digital_yellow_two,
				R.drawable.digital_yellow_three, R.drawable.digital_yellow_four, R.drawable.digital_yellow_five,
				R.drawable.digital_yellow_six, R.drawable.digital_yellow_seven, R.drawable.digital_yellow_eight,
				R.drawable.digital_yellow_nine
		};

		private int[] mBlueDigits      = new int[]{
				R.drawable.digital_blue_zero, R.drawable.digital_blue_one, R.drawable.digital_blue_two,
				R.drawable.digital_blue_three, R.drawable.digital_blue_four, R.drawable.digital_blue_five,
				R.drawable.digital_blue_six, R.drawable.digital_blue_seven, R.drawable.digital_blue_eight,
				R.drawable.digital_blue_nine
		};

		private int[] mRedDigits      = new int[]{
				R.drawable.digital_red_zero, R.drawable.digital_red_one, R.drawable.digital_red_two,
				R.drawable.digital_red_three, R.drawable.digital_red_four, R.drawable.digital_red_five,
				R.drawable.digital_red_six, R.drawable.digital_red_seven, R.drawable.digital_red_eight,
				R.drawable.digital_red_nine
		};

		private int[] mAnimalDigits      = new int[]{
				R.drawable.zero, R.drawable.one, R.drawable.two,
				R.drawable.three, R.drawable.four, R.drawable.five,
				R.drawable.six, R.drawable.seven, R.drawable.eight,
				R.drawable.nine
		};

		private int[] mRedAnimalDigits      = new int[]{
				R.drawable.red_zero, R.drawable.red_one, R.drawable.red_two,
				R.drawable.red_three, R.drawable.red_four, R.drawable.red_five,
				R.drawable.red_six, R.drawable.red_seven, R.drawable.red_eight,
				R.drawable.red_nine
		};

		private int[] mColAnimalDigits      = new int[]{
				R.drawable.col2_zero, R.drawable.col2_one, R.drawable.col2_two,
				R.drawable.col2_three, R.drawable.col2_four, R.drawable.col2_five,
				R.drawable.col2_six, R.drawable.col2_seven, R.drawable.col2_eight,
				R.drawable.col2_nine
		};
		
		private int[] mGrayAnimalDigits     = new int[]{
				R.drawable.gray_zero, R.drawable.gray_one, R.drawable.gray_two,
				R.drawable.gray_three, R.drawable.gray_four, R.drawable.gray_five,
				R.drawable.gray_six, R.drawable.gray_seven, R.drawable.gray_eight,
				R.drawable.gray_nine
		};
	
	private int[] mCardCrossDigits      = new int[]{
			R.drawable.card_cross_zero, R.drawable.card_cross_one, R.drawable.card_cross_two,
			R.drawable.card_cross_three, R.drawable.card_cross_four, R.drawable.card_cross_five,
			R.drawable.card_cross_six, R.drawable.card_cross_seven, R.drawable.card_cross_eight,
			R.drawable.card_cross_nine
	};

	private int[] mCardDiamondsDigits      = new int[]{
			R.drawable.card_diamonds_zero, R.drawable.card_diamonds_one, R.drawable.card_diamonds_two,
			R.drawable.card_diamonds_three, R.drawable.card_diamonds_four, R.drawable.card_diamonds_five,
			R.drawable.card_diamonds_six, R.drawable.card_diamonds_seven, R.drawable.card_diamonds_eight,
			R.drawable.card_diamonds_nine
	};

	private int[] mCardHeartsDigits      = new int[]{
			R.drawable.card_hearts_zero, R.drawable.card_hearts_one, R.drawable.card_hearts_two,
			R.drawable.card_hearts_three, R.drawable.card_hearts_four, R.drawable.card_hearts_five,
			R.drawable.card_hearts_six, R.drawable.card_hearts_seven, R.drawable.card_hearts_eight,
			R.drawable.card_hearts_nine
	};

	private int[] mCardSpadesDigits      = new int[]{
			R.drawable.card_spades_zero, R.drawable.card_spades_one, R.drawable.card_spades_two,
			R.drawable.card_spades_three, R.drawable.card_spades_four, R.drawable.card_spades_five,
			R.drawable.card_spades_six, R.drawable.card_spades_seven, R.drawable.card_spades_eight,
			R.drawable.card_spades_nine
	};
	
	private int[] mMechanicDigits      = new int[]{
			R.drawable.mechanic_zero, R.drawable.mechanic_one, R.drawable.mechanic_two,
			R.drawable.mechanic_three, R.drawable.mechanic_four, R.drawable.mechanic_five,
			R.drawable.mechanic_six, R.drawable.mechanic_seven, R.drawable.mechanic_eight,
			R.drawable.mechanic_nine
	};
	
	private int[] mNeonDigits    = new int[]{
			R.drawable.neon_zero, R.drawable.neon_one, R.drawable.neon_two,
			R.drawable.neon_three, R.drawable.neon_four, R.drawable.neon_five,
			R.drawable.neon_six, R.drawable.neon_seven, R.drawable.neon_eight,
			R.drawable.neon_nine
	};
	
	private int[] mKoreanDigits     = new int[]{
			R.drawable.korean_zero, R.drawable.korean_one, R.drawable.korean_two,
			R.drawable.korean_three, R.drawable.korean_four, R.drawable.korean_five,
			R.drawable.korean_six, R.drawable.korean_seven, R.drawable.korean_eight,
			R.drawable.korean_nine
	};

	private int[] mBallDigits     = new int[]{
			R.drawable.ball_zero, R.drawable.ball_one, R.drawable.ball_two,
			R.drawable.ball_three, R.drawable.ball_four, R.drawable.ball_five,
			R.drawable.ball_six, R.drawable.ball_seven, R.drawable.ball_eight,
			R.drawable.ball_nine
	};
	
	private int[] mDominoDigits     = new int[]{
			R.drawable.domino_zero, R.drawable.domino_one, R.drawable.domino_two,
			R.drawable.domino_three, R.drawable.domino_four, R.drawable.domino_five,
			R.drawable.domino_six, R.drawable.domino_seven, R.drawable.domino_eight,
			R.drawable.domino_nine
	};

	private int[] mHeartDigits     = new int[]{
			R.drawable.heart_zero, R.drawable.heart_one, R.drawable.heart_two,
			R.drawable.heart_three, R.drawable.heart_four, R.drawable.heart_five,
			R.drawable.heart_six, R.drawable.heart_seven, R.drawable.heart_eight,
			R.drawable.heart_nine
	};


	/**
	 * Only starts the tick; the picture itself is drawn in onReceive, which runs right after this
	 * method returns.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
			// Keeps one instance from registering twice; an alarm with an equal PendingIntent
			// would replace the existing one rather than add a second.
			if(mAlarmManager == null){
				mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				mIntent = new Intent();
				// The action alone identifies the tick broadcast; onDisabled has to build an equal
				// intent to cancel it.
				mIntent.setAction("de.melvono.crazyclockwidget.SECONDS_UPDATE");
				// Request code 0 and flags 0 match what onDisabled uses, which is what lets its
				// cancel find this alarm.
				mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
				// RTC does not wake a sleeping device. A trigger time of 0 is already past, so the
				// first tick fires at once and then every 1000 ms; Android 5.1 and later stretch
				// the interval of an app's repeating alarm to one minute.
				mAlarmManager.setRepeating(AlarmManager.RTC, 0, 1000, mPendingIntent); // redraw screen every second
			}
		}
		
		/**
		 * Handles every broadcast: super dispatches the standard widget actions to onUpdate,
		 * onEnabled and onDisabled, and then the whole clock is redrawn whatever the action was,
		 * so both the alarm tick and a system update end up drawing here.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			
			myPreference = PreferenceManager.getDefaultSharedPreferences(context);
			editor = myPreference.edit();

			RemoteViews rv;

			// read system time and decide how to read
			Date date = new Date();
			// The formats outlive a change of time zone, so each broadcast gives them the current one.
			eurodateStyle.setTimeZone(TimeZone.getDefault());
			ampmdateStyle.setTimeZone(TimeZone.getDefault());
			
			// Only the stored value "24" or a missing key, which defaults to "24", gives the
			// 24-hour format; any other value selects the 12-hour one.
			if (myPreference.getString("pref_etp_timeformat", "24").equals("24")) {
				actualTime = eurodateStyle.format(date);
			} else {
				actualTime = ampmdateStyle.format(date);
			}
			// Each of the first six characters becomes one digit 0 to 9, e.g. "020537 PM" gives 0,
			// 2, 0, 5, 3, 7; these same values index the digit tables in setImage.
			one = Integer.parseInt(actualTime.charAt(0) + "");
			two = Integer.parseInt(actualTime.charAt(1) + "");
			three = Integer.parseInt(actualTime.charAt(2) + "");
			four = Integer.parseInt(actualTime.charAt(3) + "");
			five = Integer.parseInt(actualTime.charAt(4) + "");
			six = Integer.parseInt(actualTime.charAt(5) + "");


				// pref_etp_HowOften decides when the animated layout widgetmain is used instead of
				// widgetmainnoanim; the stored text must be a number or parseInt throws, and an
				// unknown number falls to the default, no animation.
				switch (Integer.parseInt(myPreference.getString("pref_etp_HowOften", "0"))) {
				case 0:
					// The test on five compares it with the very character it was parsed from, so
					// it always holds; animation runs when the last seconds digit is 0 to 3, e.g.
					// at 10:20:32 but not at 10:20:34.
					if ((five == Integer.parseInt(actualTime.charAt(4) + "")) && ((six == 0) || (six == 1) || (six == 2) || (six  == 3))) {
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmain); // animation ON
					} else
					{
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmainnoanim); // animation OFF
					}
					break;
				case 1:
					// The first test again always holds, so animation runs only while the tens of
					// seconds are 0, that is in seconds 00 to 09 of each minute.
					if ((four == Integer.parseInt(actualTime.charAt(3) + "")) && (five == 0)) {
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmain); // animation ON
					} else
					{
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmainnoanim); // animation OFF
					}
					break;
				case 2:
					// As in case 1, the condition comes down to five == 0, giving the same ten
					// animated seconds per minute.
					if ((three == Integer.parseInt(actualTime.charAt(2) + "")) && (five == 0)) {
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmain); // animation ON
					} else
					{
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmainnoanim); // animation OFF
					}
					break;
				case 3:
					// Also comes down to five == 0, the same ten seconds per minute as cases 1 and
					// 2.
					if ((two == Integer.parseInt(actualTime.charAt(1) + "")) && (five == 0)) {
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmain); // animation ON
					} else
					{
						rv = new RemoteViews(context.getPackageName(), R.layout.widgetmainnoanim); // animation OFF
					}
					break;
				default:
					rv = new RemoteViews(context.getPackageName(), R.layout.widgetmainnoanim); // animation OFF
					break;
				}
			

			// pref_etp_style picks the picture set, defaulting to 1; each case passes a separator
			// image and a ten-entry digit table, and an unknown number sets no images on the fresh
			// layout.
			switch (Integer.parseInt(myPreference.getString("pref_etp_style", "1"))) {
			case 0: //Neon 
				setImage(context, rv, R.drawable.neon_dp, mNeonDigits); 
			break;
			case 1: //Animal
				setImage(context, rv, R.drawable.dp, mAnimalDigits); 
			break;
			case 2: //COl2
				setImage(context, rv, R.drawable.col2_dp, mColAnimalDigits); 
			break;
			case 3: //Red Animal
				setImage(context, rv, R.drawable.red_dp, mRedAnimalDigits); 
			break;
			case 4: //Gray Animal
				setImage(context, rv, R.drawable.gray_dp, mGrayAnimalDigits); 
			break;
			case 5: //Black Digital
				setImage(context, rv, R.drawable.digital_black_dp, mBlackDigits); 
			break;
			case 6: //Green Digital
				setImage(context, rv, R.drawable.digital_green_dp, mGreenDigits); 
			break;
			case 7: //Yellow Digital
				setImage(context, rv, R.drawable.digital_yellow_dp, mYellowDigits); 
			break;
			case 8: //Blue Digital
				setImage(context, rv, R.drawable.digital_blue_dp, mBlueDigits); 
			break;
			case 9: //Red Digital
				setImage(context, rv, R.drawable.digital_red_dp, mRedDigits); 
			break;
			case 10: //Cross Cards
				setImage(context, rv, R.drawable.card_cross_dp, mCardCrossDigits); 
			break;
			case 11: //Diamonds Cards
				setImage(context, rv, R.drawable.card_diamonds_dp, mCardDiamondsDigits); 
			break;
			case 12: //Hearts Cards
				setImage(context, rv, R.drawable.card_hearts_dp, mCardHeartsDigits); 
			break;
			case 13: //Spades Cards
				setImage(context, rv, R.drawable.card_spades_dp, mCardSpadesDigits); 
			break;
			case 14: //Mechanic
				// Mechanic uses the black digital separator together with its own digits.
				setImage(context, rv, R.drawable.digital_black_dp, mMechanicDigits); 
			break;
			case 15: //Korean
				setImage(context, rv, R.drawable.korean_dp, mKoreanDigits); 
			break;
			case 16: //Ball
				setImage(context, rv, R.drawable.ball_dp, mBallDigits); 
			break;
			case 17: //Domino
				setImage(context, rv, R.drawable.domino_dp, mDominoDigits); 
			break;
			case 18: //Heart
				setImage(context, rv, R.drawable.heart_dp, mHeartDigits); 
			break;
			default:
			break;
			}
			
			Intent intenta;
			// The default label sits just before case 0 and falls through into it, so any unlisted
			// number opens PrefsActivity, the same as 0.
			switch (Integer.parseInt(myPreference.getString("pref_etp_startentries", "0"))) {
			default:
			case 0: //DEF preferences
				intenta = new Intent(context, PrefsActivity.class);
			break;
			case 1: //call calendar
				intenta = new Intent();
				intenta.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
			break;
			case 2: 
				intenta = new Intent();
			  // Each row holds a label, a package and an activity class; only the package and
			  // class are read.
			  String[][] clockImpls = {
			  	{"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
				{"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
				{"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
				{"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},
				{"Samsung Galaxy Clock", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},
			   };

			  // the last installed clock app in the list wins
			  for(int i = 0; i < clockImpls.length; i++) {
			    // getActivityInfo throws NameNotFoundException when that activity is not
			    // installed, which skips setComponent; if no row matches, the intent stays empty.
			    String packageName = clockImpls[i][1];
			    String className = clockImpls[i][2];
			    try {
			        ComponentName cn = new ComponentName(packageName, className);
			        context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			        intenta.setComponent(cn);
			    } catch (PackageManager.NameNotFoundException e) {
			    }
			}
			break;
			case 3: //my web
				intenta = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/"));
			break;
			case 4: //Phone
				// pref_edit holds the number the user typed; ACTION_DIAL only opens the dialer
				// with it filled in and places no call.
				intenta = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+myPreference.getString("pref_edit", "0")));
			break;
			case 5: //Web
				// pref_edit is shared with case 4, so it holds a phone number or an address
				// depending on the chosen action.
				String tmp = myPreference.getString("pref_edit", "http://www.clockmaker.example");
				// check if correct adress were used
				if (tmp.indexOf("http://")<0 && tmp.indexOf("https://")<0) tmp = "http://"+tmp;
				intenta = new Intent(Intent.ACTION_VIEW, Uri.parse(tmp));
			break;
			case 6: // Camera
				intenta = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				
			break;
			case 7: // No Action
				// An intent with neither action nor component.
				intenta = new Intent();
			break;
			}
			// Launching the chosen action on clock click
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intenta, 0);
			// Every view except digit_one gets the chosen action; digit_one is set separately
			// below.
			rv.setOnClickPendingIntent(R.id.digit_two, pendIntent);
			rv.setOnClickPendingIntent(R.id.digit_three, pendIntent);
			rv.setOnClickPendingIntent(R.id.digit_four, pendIntent);
			rv.setOnClickPendingIntent(R.id.digit_five, pendIntent);
			rv.setOnClickPendingIntent(R.id.digit_six, pendIntent);
			rv.setOnClickPendingIntent(R.id.dp_one, pendIntent);
			rv.setOnClickPendingIntent(R.id.dp_two, pendIntent);
			// Launching Prefs activity always on Digit 1 click
			// digit_one keeps the settings reachable even when the chosen action is "No Action" or
			// another app.
			Intent defintent = new Intent(context, PrefsActivity.class);
			// Both PendingIntents use request code 0; they are distinct unless intenta is also the
			// PrefsActivity intent, in which case the system hands back the same one.
			PendingIntent defpendIntent = PendingIntent.getActivity(context, 0, defintent, 0);
			rv.setOnClickPendingIntent(R.id.digit_one, defpendIntent);
			
			// update widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Addressing the provider class rather than single widget ids sends the same views to
			// every placed instance of this widget.
			ComponentName thisWidget = new ComponentName(context,
					CrazyclockProvider.class);
			appWidgetManager.updateAppWidget(thisWidget, rv);		

		}
		
		/**
		 * Fills the six digit views and both separators from one picture set; relies on one to six
		 * having been set by onReceive, each 0 to 9, so digits needs at least ten entries.
		 */
		public void setImage(Context context, RemoteViews rv, Integer dpid, int[] digits) {
			rv.setImageViewResource(R.id.digit_one, digits[one]); // first digit
			rv.setImageViewResource(R.id.digit_two, digits[two]); // second digit
			rv.setImageViewResource(R.id.dp_one, dpid); // first :
			rv.setImageViewResource(R.id.digit_three, digits[three]); // third digit
			rv.setImageViewResource(R.id.digit_four, digits[four]); // forth digit
			rv.setImageViewResource(R.id.dp_two, dpid); // second :
			rv.setImageViewResource(R.id.digit_five, digits[five]); // fifth digit 
			rv.setImageViewResource(R.id.digit_six, digits[six]); // sixth digit
		}
		
		@Override
		public void onEnabled(Context context) {
			super.onEnabled(context);
			// Logs only while BuildConfig.DEBUG is true, which it is as declared.
			if (BuildConfig.DEBUG)
			Log.e(this.toString(), "onEnabled");
		}
		
		@Override
		public void onDisabled(Context context) {
			super.onDisabled(context);

			if (BuildConfig.DEBUG)
				Log.e(this.toString(), "Widget removed. Disabling now.");
			
			// A new Intent with the same action, request code and flags yields a PendingIntent
			// equal to the one onUpdate registered, which is what cancel needs to match the alarm.
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent();
			mIntent.setAction("de.melvono.crazyclockwidget.SECONDS_UPDATE");
			mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, 0);
			alarmManager.cancel(mPendingIntent);
			
			SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			myPreferences.edit();
			
		}
}
