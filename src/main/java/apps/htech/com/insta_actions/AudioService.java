package apps.htech.com.insta_actions;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;

/**
 * Foreground service that records the microphone into a new file until stopped.
 */
public class AudioService extends Service {

    int NOTIFICATION_ID = 113352737;
    MediaRecorder mRecorder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification getCompatNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);
        builder.setSmallIcon(R.drawable.vibe)
                .setContentTitle("Insta-Record - Currently Recording")
                .setTicker("Has started recording")
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service goes foreground before recording starts. If the start fails, stopSelf leads
        // to onDestroy, and stopRecording there releases any recorder the failed start left
        // behind.
        startForeground(NOTIFICATION_ID, getCompatNotification());
        try {
            startRecording();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        // Not sticky, so a recording that the system kills is not restarted on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    /**
     * Each start records into a new file named by its start time, in the app's external files.
     */
    public void startRecording() throws Exception {
        // A second start while recording keeps the current recorder and file.
        if (mRecorder != null) {
            return;
        }
        // MediaRecorder needs this order: source, then format, then output file and encoder, then
        // prepare, then start. A call out of order throws.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(new File(getExternalFilesDir(null),
                System.currentTimeMillis() + ".3gp").getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.prepare();
        mRecorder.start();
    }

    /**
     * Ends the recording, which keeps the file.
     */
    public void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException ex) {
            // stop throws when nothing was recorded; the recorder is released all the same.
        }
        // The reference is dropped after release, so the next start builds a new recorder rather
        // than returning early.
        mRecorder.release();
        mRecorder = null;
    }
}
