/*
 * Toggles VibeService on each broadcast. A running entry with VibeService's full class name means
 * the service is stopped; no match means it is started.
 */
package apps.htech.com.insta_actions;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VibeWidgetReceiver extends BroadcastReceiver {

    public VibeWidgetReceiver(){
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The string must equal VibeService's fully qualified class name, or the check never
        // matches and every broadcast starts the service again.
        if(isMyServiceRunning(context,"apps.htech.com.insta_actions.VibeService")){
            context.stopService(new Intent(context, VibeService.class));
        }else{
            context.startService(new Intent(context, VibeService.class));
        }
    }
    private boolean isMyServiceRunning(Context context,String serviceID) {
        ActivityManager manager = (ActivityManager)context.  getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceID.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
