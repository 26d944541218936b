/*
 * Screen that starts VibeService when it is created and stops it when it is destroyed. In between,
 * a view callback toggles the service, depending on whether ActivityManager lists it as running.
 * Start and stop both send an explicit intent through the application context.
 */
package apps.htech.com.insta_actions;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class   VibeActivity extends AppCompatActivity {
    private MediaRecorder mRecorder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrate);
        // If starting the service fails, the exception text is shown in a short toast so onCreate
        // still finishes.
        try {
            startVibeService();
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // stopService ends the service no matter who started it, so vibration stops with this
        // screen.
        stopVibeService();
        super.onDestroy();
    }
    private boolean isServiceRunning(String serviceID){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceID.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Starts the service when no running entry carries VibeService's class name, and stops it
     * otherwise. The View parameter is not read.
     */
    public void startStopVibrating(View view) {
        if (!isServiceRunning("apps.htech.com.insta_actions.VibeService")) {
            startVibeService();
        } else {
            stopVibeService();
        }
    }



    public void startVibeService() {
        Intent myIntent = new Intent();
        myIntent.setClass(getApplicationContext(),VibeService.class);
        getApplicationContext().startService(myIntent);



    }

    public void stopVibeService() {
        Intent myIntent = new Intent();
        myIntent.setClass(getApplicationContext(),VibeService.class);
        getApplicationContext().stopService(myIntent);
    }
}
