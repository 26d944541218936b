/*
 * Builds one layout for every placed widget, binds the record and vibe buttons each to a broadcast
 * aimed at its own receiver class, and pushes it to all given ids at once.
 */
package apps.htech.com.insta_actions;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget whose buttons send their taps to RecordWidgetReceiver and VibeWidgetReceiver.
 */
public class RecordWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.record_widget);
        // Both pending intents use request code 0, yet they stay apart because their intents name
        // different receiver components.
        views.setOnClickPendingIntent(R.id.record_button, PendingIntent.getBroadcast(context, 0,
                new Intent(context, RecordWidgetReceiver.class), 0));
        views.setOnClickPendingIntent(R.id.vibe_button, PendingIntent.getBroadcast(context, 0,
                new Intent(context, VibeWidgetReceiver.class), 0));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
