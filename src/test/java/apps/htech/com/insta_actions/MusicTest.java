/*
 * Checks the music player end to end under Robolectric: the list screen, the commands
 * NotificationClass takes by intent and by broadcast, its notification views, the stored shuffle
 * flag, the media store scan and the album widget. Each test seeds the store through Host and
 * sends commands with command, which runs the queued start and waits for the scan. Host keeps one
 * service instance per class, so a player returned once still sees every later command.
 */
package apps.htech.com.insta_actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Songs are inserted out of alphabetical order (Beta, Gamma, Alpha), so a sorted list can only
     * come from the store's sort.
     */
    static final String BETA = "/sdcard/Music/Beta.mp3";
    static final String ALPHA = "/sdcard/Music/Alpha.m4a";
    static final String GAMMA = "/sdcard/Music/Gamma.wav";
    static final String ACTIONS = "com.marothiatechs.customnotification.action.";
    final Host host = new Host();

    @Before
    public void mediaStore() {
        host.mediaStore(BETA, GAMMA, ALPHA);
        // The lists and the shuffle flag are static and outlive a single service, so each test
        // resets them.
        NotificationClass.musicList.clear();
        NotificationClass.musicPath.clear();
        NotificationClass.shuffle = false;
    }

    /** Sends the service an intent as the app or its notification does, and waits for the scan. */
    NotificationClass command(String action, String extraAction, String filename) throws Exception {
        Intent intent = new Intent(host.app, NotificationClass.class).setAction(ACTIONS + action);
        // Extras are only added with an extra action; commands such as next or shuffle go by the
        // intent's action alone.
        if (extraAction != null) {
            intent.putExtra("Action", extraAction).putExtra("Filename", filename);
        }
        host.app.startService(intent);
        host.runStartedServices();
        Host.awaitScan(3);
        // Host hands back the same instance that ran the intent, so returned players stay current
        // across later commands.
        return host.<NotificationClass>service(intent).get();
    }

    Notification notification(NotificationClass player) {
        return shadowOf(player).getLastForegroundNotification();
    }

    int imageOf(View view, int id) {
        // Reads the resource id the ImageView's drawable was made from, which is how the tests
        // tell icons apart.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenListsSortedSongsAndTapPlaysOne() throws Exception {
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).create();
        host.runStartedServices();
        Host.awaitScan(3);
        ListView list = (ListView) screen.start().resume().get().findViewById(R.id.music_list);
        // Rows are stored with the full file name as title, yet the screen must show them sorted
        // and without the extension.
        assertEquals("Alpha", list.getItemAtPosition(0));
        assertEquals("Beta", list.getItemAtPosition(1));
        assertEquals("Gamma", list.getItemAtPosition(2));

        // Position 1 is Beta in the sorted list, so the tap must send Beta's path with its
        // position.
        list.performItemClick(null, 1, 1);
        // peek leaves the intent queued, so runStartedServices below still delivers it to the
        // player.
        Intent play = shadowOf(host.app).peekNextStartedService();
        assertEquals(ACTIONS + "startforeground", play.getAction());
        assertEquals("play_new", play.getStringExtra("Action"));
        assertEquals(BETA, play.getStringExtra("Filename"));
        assertEquals(1, play.getIntExtra("Position", -1));
        host.runStartedServices();
        NotificationClass player = host.<NotificationClass>service(play).get();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(BETA, player.currentSong);
        assertEquals("Beta", Host.trackName(notification(player)));
    }

    @Test
    public void playImageFollowsThePlayer() throws Exception {
        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // While playing, the collapsed view shows the pause icon; after the play command turns
        // playback off it shows the play icon.
        assertEquals(R.drawable.apollo_holo_dark_pause, imageOf(Host.shown(notification(player)), R.id.status_bar_play));
        command("play", null, null);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.apollo_holo_dark_play, imageOf(Host.shown(notification(player)), R.id.status_bar_play));
    }

    @Test
    public void notificationControlsStepThroughTheList() throws Exception {
        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // From Alpha, next goes to Beta and prev back to Alpha, following the sorted list.
        command("next", null, null);
        assertEquals(BETA, player.currentSong);
        command("prev", null, null);
        assertEquals(ALPHA, player.currentSong);
        Intent tap = shadowOf(notification(player).contentIntent).getSavedIntent();
        assertEquals(MusicActivity.class.getName(), tap.getComponent().getClassName());

        // Stopping must end playback, leave the foreground and stop the service itself.
        command("stopforeground", null, null);
        assertFalse(player.isMusicPlaying);
        assertTrue(shadowOf(player).isForegroundStopped());
        assertTrue(shadowOf(player).isStoppedBySelf());
    }

    @Test
    public void startforegroundCommandsPauseResumeAndStepInListOrder() throws Exception {
        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // The same controls also work as extras on the startforeground action.
        command("startforeground", "pause", null);
        assertFalse(player.mediaPlayer.isPlaying());
        command("startforeground", "play", null);
        assertTrue(player.mediaPlayer.isPlaying());
        command("startforeground", "next_song", null);
        assertEquals(BETA, player.currentSong);
        command("startforeground", "previous_song", null);
        assertEquals(ALPHA, player.currentSong);
        // A null intent, as when a killed sticky service is restarted, must still be answered with
        // START_STICKY.
        assertEquals(Service.START_STICKY, player.onStartCommand(null, 0, 2));
    }

    /** Waits for each of NotificationClass's background scans to end. */
    static void awaitScans() throws InterruptedException {
        // Matches threads whose class is NotificationClass or nested in it, such as an anonymous
        // Thread subclass, and joins each so the scan results are final.
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (scan.getClass().getName().startsWith(NotificationClass.class.getName())) {
                scan.join();
            }
        }
    }

    @Test
    public void scanListsEachSongOnceWhenStartedTwiceAndToastsAFailedQuery() throws Exception {
        Intent start = new Intent(host.app, NotificationClass.class).setAction(ACTIONS + "startforeground");
        // With a transaction open on this thread, the scans' queries wait until it ends, so the
        // two starts scan together; each song must still be listed once.
        Host.MediaProvider.db.beginTransaction();
        host.app.startService(start);
        host.app.startService(start);
        host.runStartedServices();
        Host.MediaProvider.db.endTransaction();
        awaitScans();
        assertEquals(Arrays.asList(ALPHA, BETA, GAMMA), NotificationClass.musicPath);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), NotificationClass.musicList);

        // Closing the database makes the next scan's query fail, and that failure is expected as a
        // toast of the exception text.
        Host.MediaProvider.db.close();
        NotificationClass.musicPath.clear();
        host.app.startService(start);
        host.runStartedServices();
        awaitScans();
        // The toast is read only after the main looper runs what was posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.IllegalStateException"));
    }

    @Test
    public void memoryAnswersNofileAndTheStoredShuffleFlag() throws Exception {
        NotificationClass player = command("startforeground", null, null);
        // With no shuffle file written yet, the read answers nofile and the flag reads false.
        assertEquals("nofile", player.readFileAsString("shuffle.shf"));
        assertFalse(player.getShuffle());
        player.setShuffle(true);
        assertTrue(player.getShuffle());
    }

    @Test
    public void shuffleIsStoredAndShownAndPicksAPath() throws Exception {
        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // Each shuffle command flips the flag, writes it as true or false to shuffle.shf and swaps
        // the icon in the expanded view.
        command("shuffle", null, null);
        assertTrue(NotificationClass.shuffle);
        assertEquals("true", player.readFileAsString("shuffle.shf"));
        View expanded = notification(player).bigContentView.apply(host.app, null);
        assertEquals(R.drawable.shuffle2, imageOf(expanded, R.id.status_bar_shuffle));

        command("next", null, null);
        // In shuffle mode the next song can be any listed path, so only membership is checked.
        assertTrue(NotificationClass.musicPath.contains(player.currentSong));
        assertTrue(player.mediaPlayer.isPlaying());

        command("shuffle", null, null);
        assertFalse(NotificationClass.shuffle);
        assertEquals("false", player.readFileAsString("shuffle.shf"));
        expanded = notification(player).bigContentView.apply(host.app, null);
        assertEquals(R.drawable.shuffle, imageOf(expanded, R.id.status_bar_shuffle));
    }

    @Test
    public void aSongThatEndsStartsTheNext() throws Exception {
        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // Fires the player's completion listener as if Alpha had ended; playback must move on to
        // Beta.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        assertEquals(BETA, player.currentSong);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void playPauseWithNoPlayerResumesTheLastSong() throws Exception {
        command("startforeground", "play_new", BETA);
        // Destroys and forgets the running player, so the next command creates a new instance that
        // must still find Beta and play it.
        host.services.remove(NotificationClass.class.getName()).destroy();
        NotificationClass player = command("startforeground", "playPause", null);
        assertEquals(BETA, player.currentSong);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void broadcastCommandsReachThePlayerWhileItRuns() throws Exception {
        NotificationClass player = command("startforeground", null, null);
        Intent broadcast = new Intent("aleddle.player.media.shit");
        // The broadcast carries the same Action and Filename extras as the service intents; its
        // receiver runs on the main looper, hence the idle.
        host.app.sendBroadcast(new Intent(broadcast).putExtra("Action", "play_new").putExtra("Filename", BETA));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BETA, player.currentSong);
        assertTrue(player.mediaPlayer.isPlaying());
        host.app.sendBroadcast(new Intent(broadcast).putExtra("Action", "pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.mediaPlayer.isPlaying());

        host.services.get(NotificationClass.class.getName()).destroy();
        assertFalse(shadowOf(host.app).hasReceiverForIntent(broadcast));
    }

    @Test
    public void albumWidgetShowsTheDefaultArtForASongWithoutCover() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        // A newly placed album widget shows the default art before any song plays.
        View widget = widgets.getViewFor(widgets.createWidget(AlbumImageWidget.class, R.layout.album_image_widget));
        assertEquals(R.drawable.default_album_art, imageOf(widget, R.id.ivAlbumImage));

        NotificationClass player = command("startforeground", "play_new", ALPHA);
        // Alpha has no cover, so the art returned must match the default image pixel for pixel.
        Bitmap art = player.getAlbumImage(ALPHA);
        assertTrue(art.sameAs(BitmapFactory.decodeResource(host.app.getResources(), R.drawable.default_album_art)));
    }
}
