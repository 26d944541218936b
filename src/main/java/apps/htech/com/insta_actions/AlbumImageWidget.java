package apps.htech.com.insta_actions;

import android.appwidget.AppWidgetProvider;

/**
 * Widget that shows the playing song's cover; NotificationClass.showNotification updates it.
 */
public class AlbumImageWidget extends AppWidgetProvider {
}
