/*
 * Makes an update by provider component reach every widget of that provider in tests. It looks up
 * the provider's widget ids and hands them, with the views, to the update by id array.
 */
package de.melvono.crazyclockwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test-side stand-in for the widget host's update by provider, which Robolectric 4.18.1 leaves
 * as a no-op: it applies the views to every widget of that provider, as Android does.
 */
@Implements(AppWidgetManager.class)
public class ShadowAppWidgetManagerByComponent extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
