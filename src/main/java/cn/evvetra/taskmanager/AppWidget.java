/*
 * Wires each widget instance's button to a PendingIntent that starts MyService, then pushes one
 * RemoteViews to all given ids in a single updateAppWidget call.
 */
package cn.evvetra.taskmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget whose button starts MyService, which stops the processes marked for stopping.
 */
public class AppWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// With request code 0 and the same Intent, each update yields a matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				new Intent(context, MyService.class), 0);
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget);
		views.setOnClickPendingIntent(R.id.remote_button, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
