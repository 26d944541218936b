/*
 * Plays audio from the device's media library in a foreground service whose custom notification
 * has previous, play/pause, next, shuffle and close buttons, and pushes cover art to an album
 * widget. Commands arrive as start intents in onStartCommand and as broadcasts to a receiver
 * registered in onCreate. Both paths call mpPlaySong, mpPause or mpResume, which update the
 * MediaPlayer, isMusicPlaying and currentSong and then redraw the notification. A background
 * MediaStore scan fills the static musicList and musicPath together, so one index names the same
 * song in both. Shuffle mode and the last played song persist in small text files in the app's
 * files directory.
 */
package apps.htech.com.insta_actions;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Runs as a started service only. onBind returns null, so clients drive it through intents to
 * onStartCommand and through broadcasts to musicReceiver, never through a binder.
 */
public class NotificationClass extends Service {
    /**
     * The notification most recently built by showNotification; each rebuild replaces it and is
     * posted again under foreground id 101.
     */
    Notification status;
    /**
     * Built in onCreate by initializeMusicReceiver before registerMusicReceiver hands it to the
     * system, and unregistered in onDestroy.
     */
    BroadcastReceiver musicReceiver;
    /**
     * The single active player. It is null until mpPlaySong first creates one, and null again
     * after a failed create. Several actions test it for null to decide whether anything has been
     * started yet.
     */
    MediaPlayer mediaPlayer;
    private final String LOG_TAG = "NotificationService";
    /**
     * Shown as the track text in the notification. mpPlaySong sets it from musicList at the index
     * currentSong has in musicPath, so it keeps this default until a started song is found in the
     * scanned list.
     */
    private String songName = "Current Song";
    /**
     * Static, so every instance sees one shuffle mode. onCreate loads it from shuffle.shf, which is
     * written each time this flag flips and which the notification icon follows.
     */
    public static boolean shuffle = false;
    private int songPosition = 0;
    /**
     * Tracks whether this class last started or paused playback. togglePlayPause and the
     * play/pause icon choice read this flag, not MediaPlayer.isPlaying(), so every path that
     * starts or stops the player must set it.
     */
    public boolean isMusicPlaying = false;
    /**
     * Path string of the song last started successfully. Next and previous steps look up its index
     * in musicPath, and it is saved to lastPlayedSong.iat so a later start can pick it up again.
     */
    String currentSong = "";

    /**
     * Returns the embedded cover art of the audio file at the given path, or the bundled
     * default_album_art image when the file has none. Any exception from the retriever, such as a
     * path it cannot open, lands in the catch and also yields the default.
     */
    public Bitmap getAlbumImage(String filename) {
        Bitmap image;
        try {
            //uses the standard metadata retriever to get the bytes held in embedded metadata (if it exists)
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filename);
            byte[] artBytes = mmr.getEmbeddedPicture();
            mmr.release();
            // getEmbeddedPicture returns null when the file carries no picture.
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a caller
            // can still receive null on this branch.
            if (artBytes != null) {
                image = BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
            }
            else image = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art);
        } catch (Exception e) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art);
        }
        return image;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerMusicReceiver in onCreate. The player is then stopped and released so
        // that it does not keep playing after the service ends.
        unregisterReceiver(musicReceiver);
        mpDestroy();
        super.onDestroy();
    }

    /**
     * Returns only the last path segment, e.g. "/sdcard/Music/a.mp3" gives "a.mp3". File does not
     * touch the disk here, so a path to a missing file still yields a name.
     */
    public String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * Returns the shared static musicPath list itself, not a copy, so callers see the background
     * scan's changes and its size as they happen.
     */
    public ArrayList<String> getFileFromSavedList()
    {
        return musicPath;
    }

    /**
     * Overwrites lastPlayedSong.iat in the app's private files directory with currentSong;
     * mpPlaySong calls it after each successful start.
     */
    public void saveLastPlayedSong()
    {
        writeStringAsFile(currentSong, "lastPlayedSong.iat");
    }

    /**
     * Returns the saved path, or "nofile" when nothing has been saved yet. Callers pass the result
     * straight to playback or to musicPath.indexOf, where "nofile" matches no entry.
     */
    public String getLastPlayedSong()
    {
        return readFileAsString("lastPlayedSong.iat");
    }

    /**
     * FileWriter without the append flag truncates the file, so each call replaces the whole
     * content. An IOException is caught and ignored, so a failed write returns normally.
     */
    public void writeStringAsFile(final String fileContents, String fileName) {
        Context context = getApplicationContext();
        try {

            FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName));
            out.write(fileContents);
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Reads a file from the app's files directory and joins its lines without separators, so
     * "true\n" comes back as "true" and "a\nb" as "ab". Failures come back in-band: "nofile" when
     * the file does not exist, and the exception text for other read errors. Callers such as
     * getShuffle must tell these apart from real content.
     */
    public String readFileAsString(String fileName) {
        Context context = getApplicationContext();
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        String returnString = "not";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File(context.getFilesDir(), fileName)));
            while ((line = in.readLine()) != null) stringBuilder.append(line);
            in.close();

            returnString = stringBuilder.toString();

        } catch (FileNotFoundException e) {
            returnString = "nofile";
        } catch (IOException e) {
            returnString = e.toString();
        }
        return returnString;
    }

    /**
     * Public no-argument constructor; Android creates service instances through it.
     */
    public NotificationClass() {
    }

    /**
     * Returning null means bind requests never receive an interface to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Restores the persisted shuffle mode before any command is handled, so the first next or
        // previous request already follows it.
        shuffle = getShuffle();
        // The receiver object must exist before registerMusicReceiver passes it to
        // registerReceiver, hence this order.
        initializeMusicReceiver();
        registerMusicReceiver();
    }

    /**
     * Handles every start command. These are the startforeground action, which carries an Action
     * extra such as play_new, play, pause, playPause, next_song or previous_song, and the
     * notification buttons' prev, play, next, shuffle and stopforeground actions. Each branch
     * except stopforeground ends by rebuilding the notification with the icon that matches
     * isMusicPlaying.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The scan started here runs on its own thread, so the command handled in this same
            // call can still see an empty musicPath. Next and previous then reach the random pick,
            // where Random.nextInt(0) throws IllegalArgumentException, and that exception is
            // caught and ignored.
            if (musicPath.size() == 0) {
                PopulateMusicList();
            }

        } catch (Exception ex) {
            toast(ex.toString());
        }

        // A sticky restart after the system killed the service brings no intent.
        if (intent == null) {
            return START_STICKY;
        }

        // Requests from inside the app arrive with this action and name the operation in the
        // Action extra. The other actions checked below are the ones showNotification attaches to
        // the notification buttons.
        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {
            try {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    // The Action checks are separate ifs, but one string can equal only one of
                    // them, so at most one runs. A missing Action extra makes getString return
                    // null and the equals call throw; the outer catch absorbs that, leaving only
                    // the notification refresh.
                    if (extras.getString("Action").equals("play_new")) {
                        mpPlaySong(extras.getString("Filename"));
                        songPosition = extras.getInt("Position");
                    }

                    // Resumes only. Unlike the receiver's play case, this never pauses, and with
                    // no player yet nothing happens.
                    if (extras.getString("Action").equals("play")) {
                        if (mediaPlayer != null) {
                            mpResume();
                        }

                    }

                    if (extras.getString("Action").equals("pause")) {
                        if (mediaPlayer != null) {
                            mpPause();
                        }
                    }

                    // With no player yet, playPause starts the song saved in lastPlayedSong.iat,
                    // so a freshly started service can continue with the song played last.
                    if (extras.getString("Action").equals("playPause")) {
                        if (mediaPlayer != null) {
                            togglePlayPause();
                        } else {
                            try {
                                mpPlaySong(getLastPlayedSong());
                            } catch (Exception ex) {
                                toast("Can not play a song that doesn't exist!");
                            }
                        }
                    }

                    if (extras.getString("Action").equals("next_song")) {
                        try {
                            if (!shuffle) {
                                try {
                                    // Sequential next plays the entry after currentSong. If
                                    // currentSong is the last of 3 entries (index 2), get(3)
                                    // throws IndexOutOfBoundsException, so the catch shows its
                                    // text and picks a random song instead. If currentSong is not
                                    // in the list, indexOf gives -1 and the first entry (index 0)
                                    // plays.
                                    mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) + 1));
                                } catch (Exception ex) {
                                    toast(ex.toString());

                                    try {
                                        // Random.nextInt(size) gives an index from 0 to size-1. An
                                        // empty list makes it throw, that failure is ignored, and
                                        // nothing plays.
                                        Random rn = new Random();
                                        int range = getFileFromSavedList().size();
                                        int index = rn.nextInt(range);

                                        mpPlaySong(getFileFromSavedList().get(index));
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                // In shuffle mode the current position is ignored and any entry
                                // may be chosen, including the song already playing.
                                try {
                                    Random rn = new Random();
                                    int range = getFileFromSavedList().size();
                                    int index = rn.nextInt(range);

                                    mpPlaySong(getFileFromSavedList().get(index));
                                } catch (Exception e) {

                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (extras.getString("Action").equals("previous_song")) {
                        if (!shuffle) {
                            try {
                                // Previous in order: when currentSong is at index 0 the lookup
                                // asks for index -1, and when it is not in the list it asks for
                                // -2. Both are out of range, so the catch falls back to a random
                                // song.
                                mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) - 1));
                            } catch (Exception ex) {
                                toast(ex.toString());

                                try {
                                    Random rn = new Random();
                                    int range = getFileFromSavedList().size();
                                    int index = rn.nextInt(range);

                                    mpPlaySong(getFileFromSavedList().get(index));
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            try {
                                Random rn = new Random();
                                int range = getFileFromSavedList().size();
                                int index = rn.nextInt(range);

                                mpPlaySong(getFileFromSavedList().get(index));
                            } catch (Exception e) {

                            }
                        }
                    }

                }
            } catch (Exception ex) {
            }
            // Redrawn after any Action, even one that failed, so the notification reflects
            // isMusicPlaying as it now stands.
            showNotification(songName, "", isMusicPlaying ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")) {
            // With a player present, the prev button follows the shuffle flag exactly as the
            // previous_song extra does.
            if (mediaPlayer != null) {
                if (!shuffle) {
                    try {
                        mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) - 1));
                    } catch (Exception ex) {
                        toast(ex.toString());

                        try {
                            Random rn = new Random();
                            int range = getFileFromSavedList().size();
                            int index = rn.nextInt(range);

                            mpPlaySong(getFileFromSavedList().get(index));
                        } catch (Exception e) {

                        }
                    }
                } else {
                    try {
                        Random rn = new Random();
                        int range = getFileFromSavedList().size();
                        int index = rn.nextInt(range);

                        mpPlaySong(getFileFromSavedList().get(index));
                    } catch (Exception e) {

                    }
                }
            } else {
                try {
                    // With no player yet, the step back starts from the saved last song. If that
                    // file was never written, "nofile" is not in musicPath, indexOf gives -1,
                    // get(-2) throws, and the toast below is shown.
                    mpPlaySong(musicPath.get(musicPath.indexOf(getLastPlayedSong()) - 1));
                } catch (Exception ex) {
                    toast("Can not play a song that doesn't exist!");
                }
            }
            showNotification(songName, "", isMusicPlaying ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
            // The notification's play button toggles. mpPause and mpResume catch the exception
            // from a null player, so pressing it before any song has started leaves isMusicPlaying
            // unchanged.
            togglePlayPause();
            showNotification(songName, "", isMusicPlaying ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
            Log.i("", "Clicked Play");

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {
            if (mediaPlayer != null) {

                if (!shuffle) {
                    try {
                        mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) + 1));
                    } catch (Exception ex) {
                        toast(ex.toString());

                        try {
                            Random rn = new Random();
                            int range = getFileFromSavedList().size();
                            int index = rn.nextInt(range);

                            mpPlaySong(getFileFromSavedList().get(index));
                        } catch (Exception e) {

                        }
                    }
                } else {
                    try {
                        Random rn = new Random();
                        int range = getFileFromSavedList().size();
                        int index = rn.nextInt(range);

                        mpPlaySong(getFileFromSavedList().get(index));
                    } catch (Exception e) {

                    }
                }
            } else {
                // With no player yet, next picks a random song from the scanned list rather than
                // the one after the saved last song.
                try {
                    Random rn = new Random();
                    int range = getFileFromSavedList().size();
                    int index = rn.nextInt(range);

                    mpPlaySong(getFileFromSavedList().get(index));
                } catch (Exception ex) {
                    toast("Can not play a song that doesn't exist!");
                }
            }
            showNotification(songName, "", isMusicPlaying ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")) {
            // mpPause posts a play-icon notification first, and stopForeground(true) then removes
            // the notification. stopSelf ends the service, which leads to onDestroy and a second
            // mpDestroy call whose errors are caught.
            mpPause();
            mpDestroy();

            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.shuffle")) {
            // The static flag flips first and is then persisted, so the file that showNotification
            // reads for the shuffle icon already holds the new value.
            shuffle = !shuffle;
            setShuffle(shuffle);
            showNotification(songName, "", isMusicPlaying ? R.drawable.apollo_holo_dark_pause : R.drawable.apollo_holo_dark_play);

        }
        return START_STICKY;
    }

    /**
     * Shows a short toast through the application context. It must run on a thread with a Looper,
     * which is why the scan thread posts its toast to the main thread.
     */
    public void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void initializeMusicReceiver() {
        // Handles broadcasts carrying the action registered in registerMusicReceiver. Its Action
        // values mirror onStartCommand, but here "play" toggles instead of only resuming, and the
        // step back is named last_song. onReceive runs on the main thread, the same thread as
        // onStartCommand.
        musicReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle extras = intent.getExtras();

                    if (extras != null) {
                        // An extra bundle without an Action throws on this first equals, and the
                        // outer catch ends handling silently.
                        if (extras.getString("Action").equals("play_new")) {
                            mpPlaySong(extras.getString("Filename"));
                            songPosition = extras.getInt("Position");
                        }

                        if (extras.getString("Action").equals("play")) {
                            if (mediaPlayer != null) {
                                // Only an existing player can be toggled; without one the request
                                // is dropped.
                                togglePlayPause();
                            }

                        }

                        if (extras.getString("Action").equals("next_song")) {
                            try {
                                if (!shuffle) {
                                    try {
                                        mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) + 1));
                                    } catch (Exception ex) {
                                        toast(ex.toString());

                                        try {
                                            Random rn = new Random();
                                            int range = getFileFromSavedList().size();
                                            int index = rn.nextInt(range);

                                            mpPlaySong(getFileFromSavedList().get(index));
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    try {
                                        Random rn = new Random();
                                        int range = getFileFromSavedList().size();
                                        int index = rn.nextInt(range);

                                        mpPlaySong(getFileFromSavedList().get(index));
                                    } catch (Exception e) {

                                    }
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                            }
                        }

                        if (extras.getString("Action").equals("last_song")) {
                            try {
                                if (!shuffle) {
                                    try {
                                        mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) - 1));
                                    } catch (Exception ex) {
                                        toast(ex.toString());

                                        try {
                                            Random rn = new Random();
                                            int range = getFileFromSavedList().size();
                                            int index = rn.nextInt(range);

                                            mpPlaySong(getFileFromSavedList().get(index));
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    try {
                                        Random rn = new Random();
                                        int range = getFileFromSavedList().size();
                                        int index = rn.nextInt(range);

                                        mpPlaySong(getFileFromSavedList().get(index));
                                    } catch (Exception e) {

                                    }
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                            }
                        }

                        if (extras.getString("Action").equals("pause")) {
                            if (mediaPlayer != null) {
                                mpPause();
                            }
                        }

                        if (extras.getString("Action").equals("volume_low")) {
                        }

                        if (extras.getString("Action").equals("volume_high")) {

                        }
                    }
                } catch (Exception ex) {
                }
            }
        };
    }

    private void registerMusicReceiver() {
        // Only broadcasts whose action equals this exact string reach musicReceiver, so senders
        // must use the same string.
        IntentFilter intentFilter = new IntentFilter("aleddle.player.media.shit");
        registerReceiver(musicReceiver, intentFilter);
    }

    /**
     * Stops and releases the current player, creates one for the given path string and starts it,
     * then records and saves it as currentSong. It also attaches a completion handler that
     * advances to another track and redraws the notification. Every Exception is caught inside, so
     * none reaches callers.
     */
    private void mpPlaySong(String song) {
        try {
            if (mediaPlayer != null) {
                // Pausing first lets isMusicPlaying drop to false before the old player is
                // released.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isMusicPlaying = false;
                }
                try {
                    mediaPlayer.release();
                } catch (Exception ex) {

                }
            }

            Uri myUri = Uri.parse(song);
            try {
                // MediaPlayer.create returns null when the source cannot be opened. start then
                // throws, and the catch skips the currentSong and isMusicPlaying updates.
                // setOnCompletionListener below then throws to the outer catch, so no notification
                // is drawn from here.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), myUri);
                mediaPlayer.start();
                // currentSong changes only after start returns, so the lookups below and the saved
                // last song name a song that began playing.
                currentSong = song;
                saveLastPlayedSong();

                isMusicPlaying = true;

            } catch (Exception e) {

            }

            // Set on each new player, so the chain continues: a completed track starts another
            // through mpPlaySong, and that call registers its own handler.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!shuffle) {
                        try {
                            // At the end of the list the get throws and the catch falls back to a
                            // random index, so sequential play does not stop by itself after the
                            // last song. An empty list makes both steps throw, and playback ends.
                            mpPlaySong(musicPath.get(musicPath.indexOf(currentSong) + 1));
                        } catch (Exception ex) {
                            try {
                                Random rn = new Random();
                                int range = getFileFromSavedList().size();
                                int index = rn.nextInt(range);

                                mpPlaySong(musicPath.get(index));
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            Random rn = new Random();
                            int range = getFileFromSavedList().size();
                            int index = rn.nextInt(range);

                            mpPlaySong(musicPath.get(index));
                        } catch (Exception ex) {

                        }
                    }
                }
            });

            // musicList and musicPath are filled in the same step, so one index gives both the
            // song's display name and its path. A currentSong not found in musicPath gives
            // get(-1), which throws to the outer catch and skips this redraw.
            songName = musicList.get(musicPath.indexOf(currentSong));
            showNotification(songName, "", R.drawable.apollo_holo_dark_pause);


        } catch (Exception ex) {

        }
    }

    /**
     * When mediaPlayer is null or released, the exception is caught before isMusicPlaying or the
     * notification changes.
     */
    public void mpPause() {
        try {
            mediaPlayer.pause();
            isMusicPlaying = false;
            showNotification(songName, "", R.drawable.apollo_holo_dark_play);
        } catch (Exception ex) {

        }
    }

    /**
     * Counterpart of mpPause; it restarts the existing player from where it paused.
     */
    public void mpResume() {
        try {
            mediaPlayer.start();
            isMusicPlaying = true;
            showNotification(songName, "", R.drawable.apollo_holo_dark_pause);
        } catch (Exception ex) {

        }
    }

    /**
     * Stops and releases the player. Any failure, such as a null or already released player, is
     * caught, and isMusicPlaying then stays as it was.
     */
    public void mpDestroy() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            isMusicPlaying = false;
        } catch (Exception ex) {

        }
    }

    /**
     * Chooses from isMusicPlaying rather than asking the player, so the result depends on that
     * flag matching what the player is doing.
     */
    public void togglePlayPause() {
        if (isMusicPlaying) {
            mpPause();
        } else {
            mpResume();
        }
    }

    /**
     * Reads shuffle.shf, and a missing file counts as off. Boolean.parseBoolean accepts "true" in
     * any letter case and maps everything else, including an error text from readFileAsString, to
     * false.
     */
    public boolean getShuffle() {
        boolean shuffleNow = false;
        String shuff = readFileAsString("shuffle.shf");
        if (!shuff.equals("nofile"))
            shuffleNow = Boolean.parseBoolean(readFileAsString("shuffle.shf").trim());
        else
            shuffleNow = false;
        return shuffleNow;
    }

    /**
     * Stores the flag as the text "true" or "false", which getShuffle parses back.
     */
    public void setShuffle(boolean isShuffle) {
        writeStringAsFile(isShuffle + "", "shuffle.shf");
    }

    /**
     * Shows a notification with given details
     */
    private void showNotification(String song, String artist, @DrawableRes int play_pause) {
        // The album widget update has its own try, so a widget failure cannot stop the
        // notification from being posted below.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.album_image_widget);
            ComponentName watchWidget = new ComponentName(this, AlbumImageWidget.class);

            remoteViews.setImageViewBitmap(R.id.ivAlbumImage, getAlbumImage(currentSong));
            // Updating by ComponentName applies these views to every placed AlbumImageWidget
            // instance at once.
            appWidgetManager.updateAppWidget(watchWidget, remoteViews);
        } catch (Exception e) {

        }

        //Construct the custom Layouts
        final RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.status_bar);

        final RemoteViews bigViews = new RemoteViews(this.getPackageName(),
                R.layout.status_bar_expanded);

        // The collapsed layout shows the app icon and hides its art view; only the expanded layout
        // gets the cover image.
        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, getAlbumImage(currentSong));

        //Set listeners for the notification
        final Intent notificationIntent = new Intent(this, MusicActivity.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, NotificationClass.class);
        previousIntent.setAction("com.marothiatechs.customnotification.action.prev");
        // Every button uses request code 0, yet each gets its own PendingIntent, because the
        // system compares intents by action, among other fields, and each button has a different
        // action.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, NotificationClass.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationClass.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);


        Intent closeIntent = new Intent(this, NotificationClass.class);
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        //Set shuffle action
        Intent shuffleIntent = new Intent(this, NotificationClass.class);
        shuffleIntent.setAction("com.marothiatechs.customnotification.action.shuffle");
        PendingIntent pshuffleIntent = PendingIntent.getService(this, 0, shuffleIntent, 0);
        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_shuffle, pshuffleIntent);

        // The shuffle icon is read from the saved file rather than the static field. setShuffle
        // writes the file on every flip, so the two agree.
        if (getShuffle())
            bigViews.setImageViewResource(R.id.status_bar_shuffle, R.drawable.shuffle2);
        else
            bigViews.setImageViewResource(R.id.status_bar_shuffle, R.drawable.shuffle);

        //Set the play/pause button image passed in by the caller
        views.setImageViewResource(R.id.status_bar_play, play_pause);
        bigViews.setImageViewResource(R.id.status_bar_play, play_pause);
        views.setTextViewText(R.id.status_bar_track_name, song);
        bigViews.setTextViewText(R.id.status_bar_track_name, song);
        views.setTextViewText(R.id.status_bar_artist_name, artist);
        bigViews.setTextViewText(R.id.status_bar_artist_name, artist);


        //Construct the notification with text, icons, etc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Custom content views on the builder exist from API 24 (N) on. Older releases get the
            // layouts assigned to the notification's fields directly.
            status = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.musicwidget)
                    .setCustomContentView(views)
                    .setCustomBigContentView(bigViews)
                    .build();
            // FLAG_ONGOING_EVENT keeps the user from swiping it away. Assigning rather than OR-ing
            // replaces any flags the builder had set.
            status.flags = Notification.FLAG_ONGOING_EVENT;
            status.contentIntent = pendingIntent;


            // Calling startForeground with the same id 101 on every redraw replaces the posted
            // notification in place and keeps the service in the foreground.
            startForeground(101,
                    status);
        } else {
            status = new Notification.Builder(this).build();
            status.contentView = views;
            status.bigContentView = bigViews;
            status.icon = R.drawable.musicwidget;
            status.contentIntent = pendingIntent;
            startForeground(101, status);
        }
    }

    /**
     * Sets the title on two newly built layouts that exist only within this call. The text the
     * posted notification shows comes from the song argument of showNotification.
     */
    public void setSongTitle(String title) {
        RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.status_bar);

        RemoteViews bigViews = new RemoteViews(this.getPackageName(),
                R.layout.status_bar_expanded);

        views.setTextViewText(R.id.status_bar_track_name, title);
        bigViews.setTextViewText(R.id.status_bar_track_name, title);
    }

    /**
     * Same pattern for the artist text. Every showNotification call in this class passes "" as the
     * artist.
     */
    public void setArtistName(String artist) {
        RemoteViews views = new RemoteViews(this.getPackageName(),
                R.layout.status_bar);

        RemoteViews bigViews = new RemoteViews(this.getPackageName(),
                R.layout.status_bar_expanded);

        views.setTextViewText(R.id.status_bar_artist_name, artist);
        bigViews.setTextViewText(R.id.status_bar_artist_name, artist);
    }

    /**
     * Display names of the scanned songs, shared statically. Index i here belongs to the path at
     * index i in musicPath.
     */
    public static ArrayList<String> musicList = new ArrayList<String>();
    /**
     * Playback paths from the MediaStore DATA column, in the same order as musicList. Next,
     * previous and the completion handler step through this list.
     */
    public static ArrayList<String> musicPath = new ArrayList<String>();
    /**
     * Trimmed copy of musicList as an array, rebuilt at the end of each scan.
     */
    String songitems[] = null;

    /**
     * The lists are cleared and filled on a background thread, one scan at a time, so two scans
     * never mix their rows. Readers may see them empty or partly filled until the thread finishes.
     */
    public void PopulateMusicList() {
        // The query runs on this new thread, so the caller, such as onStartCommand, returns before
        // the lists are filled.
        Thread t = new Thread() {
            @Override
            public void run() {
                synchronized (musicList) {
                    musicList.clear();
                    musicPath.clear();
                    try {
                        ContentResolver musicResolver = getContentResolver();
                        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        // Rows come sorted by DISPLAY_NAME ascending, and that order is the order
                        // in which next and previous step through the songs.
                        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, android.provider.MediaStore.Audio.Media.DISPLAY_NAME + " ASC");

                        // moveToFirst returns false on an empty result, so an empty library leaves
                        // both lists empty.
                        if (musicCursor != null && musicCursor.moveToFirst()) {
                            //get columns
                            int titleColumn = musicCursor.getColumnIndex
                                    (android.provider.MediaStore.Audio.Media.TITLE);
                            int idColumn = musicCursor.getColumnIndex
                                    (android.provider.MediaStore.Audio.Media._ID);
                            int artistColumn = musicCursor.getColumnIndex
                                    (android.provider.MediaStore.Audio.Media.ARTIST);
                            //add songs to list
                            do {
                                long thisId = musicCursor.getLong(idColumn);
                                String thisTitle = musicCursor.getString(titleColumn);
                                String thisArtist = musicCursor.getString(artistColumn);

                                // A row is added only if its trimmed display name is not already
                                // in musicList. The stored name has the listed extensions removed,
                                // e.g. "Song.mp3" becomes "Song", and replace removes them
                                // wherever they occur in the name.
                                if (!musicList.contains(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)).trim())) {
                                    String n = musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)).trim();
                                    n = n.replace(".mp3", "");
                                    n = n.replace(".wav", "");
                                    n = n.replace(".m4a", "");
                                    n = n.replace(".wma", "");
                                    n = n.replace(".flac", "");

                                    musicList.add(n);
                                    // Added right after the name, so the two lists stay
                                    // index-aligned.
                                    musicPath.add(musicCursor.getString(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                                }
                            }
                            while (musicCursor.moveToNext());
                        }

                        try {
                            // query can return null, and close then throws NullPointerException.
                            // It is caught right here so the array copy below still runs.
                            musicCursor.close();
                        } catch (NullPointerException e) {
                        }

                        // Sized to the finished list, so the copy loop below fills every slot.
                        songitems = new String[musicList.size()];
                        ArrayList<String> items = new ArrayList<String>();

                        int i = 0;

                        for (i = 0; i < musicList.size(); i++) {
                            items.add(musicList.get(i));
                        }

                        for (i = 0; i < items.size(); i++) {
                            songitems[i] = items.get(i).trim();
                        }

                    } catch (final Exception ex) {
                        // A toast needs a looper, so it is shown from the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                toast(ex.toString());
                            }
                        });

                    }
                }
            }
        };
        t.start();
    }

}
