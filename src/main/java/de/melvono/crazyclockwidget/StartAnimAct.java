/*
 * Plays the rotation animation on the logo once and closes the activity when it ends. The activity
 * registers itself as the animation's listener, so only onAnimationEnd acts, and the start and
 * repeat callbacks do nothing.
 */
package de.melvono.crazyclockwidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Intro shown on top of HowtoActivity: turns the logo once, then finishes so that the how-to
 * screen shows.
 */
public class StartAnimAct extends Activity implements Animation.AnimationListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startanim);
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		// Registering this activity before the animation starts is what routes the animation's end
		// to finish below.
		rotation.setAnimationListener(this);
		findViewById(R.id.crazylogo).startAnimation(rotation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		finish();
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
