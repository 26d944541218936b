/*
 * Foreground service that vibrates the device in a long random pattern, repeating until the
 * service is destroyed. Each start command posts a notification and builds a fresh Random and
 * Vibrator. It then starts vibrating, or stops itself if the device has no vibrator. onDestroy
 * cancels the vibration.
 */
package apps.htech.com.insta_actions;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class VibeService extends Service {

    int NOTIFICATION_ID = 113352736;
    Random random;
    private MediaRecorder mRecorder = null;
    Vibrator v;
    public VibeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tapping this notification opens VibeActivity through a PendingIntent with request code 0 and
     * no flags.
     */
    private Notification getCompatNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this);
        builder.setSmallIcon(R.drawable.vibe)
                .setContentTitle("Insta-Vibe - Currently Vibrating")
                .setTicker("Has started vibrating")
                .setWhen(System.currentTimeMillis());

        Intent notificationIntent = new Intent(
                getApplicationContext(), VibeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, notificationIntent, 0);

        builder.setContentIntent(contentIntent);
        return builder.build();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, getCompatNotification());
        random = new Random();
        // startVibrating reads both random and v, so they are assigned before it is called.
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if(v.hasVibrator()){
            startVibrating();
        }
        else{
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The incoming
        // intent is not read.
        return Service.START_STICKY;
    }
    @Override
    public void onDestroy() {
        stopVibrating();
        return;
    }


    public void startVibrating() {

        // Random on/off durations that get shorter along the pattern, then a steady 100 ms; repeats from the start
        long[] pattern = new long[300];
            // Later conditions overwrite earlier ones, so each slot gets the tightest bound that
            // applies. For example, i = 155 passes i > 150 but not i > 160, giving 0 to 499. Index
            // 0 keeps its default of 0.
            for(int i=0;i<300;i++){
                if(i>0)
                    pattern[i]=random.nextInt(2000);
                if(i>50)
                    pattern[i]=random.nextInt(1500);
                if(i>100)
                    pattern[i]=random.nextInt(1000);
                if(i>150)
                    pattern[i]=random.nextInt(500);
                if(i>160)
                    pattern[i]=random.nextInt(200);
                if(i>170)
                    pattern[i]=100;
            }

            // The array alternates off and on durations, beginning with an off delay. Repeat index
            // 0 loops back to the start until cancel.
            v.vibrate(pattern,0);


    }

    public void stopVibrating() {

        v.cancel();
    }
}
