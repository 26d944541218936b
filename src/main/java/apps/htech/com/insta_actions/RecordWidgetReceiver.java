/*
 * Toggles AudioService on each broadcast it receives. If the running-service list holds an entry
 * with AudioService's full class name, the service is stopped; otherwise it is started.
 */
package apps.htech.com.insta_actions;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecordWidgetReceiver extends BroadcastReceiver {

    public RecordWidgetReceiver(){
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(isMyServiceRunning(context,"apps.htech.com.insta_actions.AudioService")){
            context.stopService(new Intent(context, AudioService.class));
        }else{
            context.startService(new Intent(context, AudioService.class));
        }
    }
    /**
     * Asks ActivityManager for every running service, with Integer.MAX_VALUE as the limit so no
     * entry is cut off, then matches the exact class name.
     */
    private boolean isMyServiceRunning(Context  context,String serviceID) {
        ActivityManager manager = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceID.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
