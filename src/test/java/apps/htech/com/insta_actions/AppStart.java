/*
 * Drives the app's start through Robolectric. It seeds a media store with three songs, opens the
 * music screen, runs the queued service starts and waits for the scan, then prints each row. It
 * taps the first row and prints the track name in the player's foreground notification. Last, it
 * opens VibeActivity and prints which service it starts.
 */
package apps.htech.com.insta_actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=AppStart). It opens
 * both launchers as Android does and prints what they show and start. Not named *Test, so the
 * test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        host.mediaStore("/sdcard/Music/Moon River.mp3", "/sdcard/Music/Autumn Leaves.flac",
                "/sdcard/Music/Blue in Green.wav");
        // The song lists are static, so they are emptied before the screen's start fills them.
        NotificationClass.musicList.clear();
        NotificationClass.musicPath.clear();

        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).create();
        // startService only queues the intent under Robolectric; this runs it and starts the scan
        // that awaitScan waits on, before resume reads the lists.
        host.runStartedServices();
        Host.awaitScan(3);
        MusicActivity music = screen.start().resume().visible().get();
        ListView list = (ListView) music.findViewById(R.id.music_list);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Music row " + i + ": " + list.getItemAtPosition(i));
        }
        list.performItemClick(null, 0, 0);
        host.runStartedServices();
        Service player = host.service(new Intent(music, NotificationClass.class)).get();
        System.out.println("Notification track name: "
                + Host.trackName(shadowOf(player).getLastForegroundNotification()));

        Robolectric.buildActivity(VibeActivity.class).setup();
        Intent started = shadowOf(music.getApplication()).peekNextStartedService();
        System.out.println("VibeActivity started: " + started.getComponent().getShortClassName());
        host.runStartedServices();
    }
}
