package apps.htech.com.insta_actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part under Robolectric, for the start and the tests: a media store holding audio
 * rows, and each started service intent handed to its one running service.
 */
public class Host {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The map is keyed by class name, so each service has one instance that every later intent
     * reaches, as on a device.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The media store's audio table, kept in SQLite so that the query's sort order holds. */
    public static class MediaProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // db is static and outlives a test. Each new provider closes the old one and starts
            // from an empty table.
            if (db != null) {
                db.close();
            }
            // A null path gives an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                    + " _display_name TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's sort order goes into SQL, so the scan gets rows sorted by SQLite.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A failed insert returns -1, which ends up as the id in the returned uri.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the songs in a new media store, each one a file that the player can open. */
    void mediaStore(String... paths) {
        // Registering a new provider replaces the table, so songs from an earlier call are gone.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (String path : paths) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.TITLE, new File(path).getName());
            row.put(MediaStore.Audio.Media.ARTIST, "Artist");
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(path).getName());
            row.put(MediaStore.Audio.Media.DATA, path);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            // Registers each path with the shadow player, which otherwise rejects the data source.
            // The entry gives a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Waits for NotificationClass's background scan to list the given number of songs. */
    static void awaitScan(int songs) throws InterruptedException {
        // Gives up after 500 × 10 ms, about 5 s, without failing. The caller's checks then show a
        // short list.
        for (int i = 0; i < 500 && NotificationClass.musicPath.size() < songs; i++) {
            Thread.sleep(10);
        }
    }

    /** Runs each service intent that the app started, in the service instance that Android keeps. */
    void runStartedServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so each runs once. Intents started
        // while a command runs are picked up by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every intent is run with flags 0 and startId 1.
            service(intent).withIntent(intent).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> ServiceController<T> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        // The service is created only on its first intent. Later intents reach the same instance
        // until it is removed from the map.
        if (!services.containsKey(name)) {
            try {
                Class<T> type = (Class<T>) Class.forName(name);
                services.put(name, Robolectric.buildService(type, intent).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(name, e);
            }
        }
        return (ServiceController<T>) services.get(name);
    }

    /** The collapsed notification as the status bar would show it. */
    static View shown(Notification notification) {
        // Inflates the RemoteViews with no parent, so its child views can be looked up by id.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    static String trackName(Notification notification) {
        return ((TextView) shown(notification).findViewById(R.id.status_bar_track_name)).getText().toString();
    }
}
