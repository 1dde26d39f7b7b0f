/*
 * Shows the widget settings and mirrors each list choice into a text preference. Time format,
 * style, animation frequency and start action each have a ListPreference paired with an
 * EditTextPreference, whose pref_etp_* key is the one CrazyclockProvider reads. onCreate sets the
 * lists from the stored texts, and while the screen is resumed every preference change copies all
 * four list values back into the texts. Three further entries open store pages.
 */
package de.melvono.crazyclockwidget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class PrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private EditTextPreference pref_etp_timeformat, pref_etp_style, pref_etp_HowOften, pref_etp_startentries;
	private ListPreference pref_timeformat, pref_style, pref_HowOften, pref_start_entries;
	private Preference pref_website, pref_rate, pref_buy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		if (BuildConfig.DEBUG)
			Log.e(this.getClass().getName(), "-- onCreate --");
		// items on ListPreference
		pref_timeformat = (ListPreference) getPreferenceScreen().findPreference("pref_timeformat");
		// findPreference returns null for a key absent from R.xml.preferences, and each cast needs
		// the key to have the expected preference type.
		pref_etp_timeformat = (EditTextPreference) getPreferenceScreen().findPreference("pref_etp_timeformat");
		pref_style = (ListPreference) getPreferenceScreen().findPreference("pref_style");
		pref_etp_style = (EditTextPreference) getPreferenceScreen().findPreference("pref_etp_style");
		pref_HowOften = (ListPreference) getPreferenceScreen().findPreference("pref_HowOften");
		pref_etp_HowOften = (EditTextPreference) getPreferenceScreen().findPreference("pref_etp_HowOften");
		pref_start_entries = (ListPreference) getPreferenceScreen().findPreference("pref_start_entries");
		pref_etp_startentries = (EditTextPreference) getPreferenceScreen().findPreference("pref_etp_startentries");
		// draw values in List according to Edittext settings (first start hide Edittext) they will be update on its own  if changed
		pref_timeformat.setValue(pref_etp_timeformat.getText());
		// Setting the lists from the texts, not the other way round, makes the stored pref_etp_*
		// values decide what each list shows when the screen opens.
		pref_style.setValue(pref_etp_style.getText());
		pref_HowOften.setValue(pref_etp_HowOften.getText());
		pref_start_entries.setValue(pref_etp_startentries.getText());
		// items on getPreferenceScreen()
		pref_website = getPreferenceScreen().findPreference("pref_website");
    	pref_website.setOnPreferenceClickListener(this);
    	pref_rate = getPreferenceScreen().findPreference("pref_rate");
    	pref_rate.setOnPreferenceClickListener(this);
        pref_buy = getPreferenceScreen().findPreference("pref_buy");
        pref_buy.setOnPreferenceClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so the mirroring runs only while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Runs for a change to any key and copies all four lists at once; the key argument is not
	 * consulted.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// update Edittext
		pref_etp_timeformat.setText(pref_timeformat.getValue());
		pref_etp_style.setText(pref_style.getValue());
		pref_etp_HowOften.setText(pref_HowOften.getValue());
		pref_etp_startentries.setText(pref_start_entries.getValue());
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent;
		try {
			// Each key is tested on its own; a key matching none of the three opens nothing.
			if (preference.getKey().equals("pref_rate")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.melvono.crazyclockwidget"));
				startActivity(intent);
			}
			if (preference.getKey().equals("pref_website")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example-soft"));
				startActivity(intent);
			}
			if (preference.getKey().equals("pref_buy")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.crazyclockpay"));
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			// No app on this device opens market links; the screen stays as it is.
		}
		
		// Returning false reports the click as not handled.
		return false;
	}

}
