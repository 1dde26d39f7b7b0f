package de.melvono.crazyclockwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows its layout and immediately starts StartAnimAct on top. Its menu leads to the settings
 * screen.
 */
public class HowtoActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howto);
		startActivity(new Intent(HowtoActivity.this, StartAnimAct.class));
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.crazyclock, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.menu_settings:

			startActivity(new Intent(getBaseContext(), PrefsActivity.class));

			break;
		default:
			break;
		}

		// Returns true for every item, unknown ones included.
		return true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		
	}
	
}
