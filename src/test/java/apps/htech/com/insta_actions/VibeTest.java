/*
 * Checks the vibe screen, VibeService and its vibration under Robolectric. Whether the screen's
 * toggle starts or stops the service depends on what ActivityManager lists as running, which
 * running sets. The service tests read the pattern the shadow vibrator received.
 */
package apps.htech.com.insta_actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VibeTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Lists the given service as running, as ActivityManager would. */
    static void running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // The list holds only the given service, so listing another one makes VibeService read as
        // not running.
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void screenStartsTogglesAndStopsTheService() {
        ActivityController<VibeActivity> screen = Robolectric.buildActivity(VibeActivity.class).setup();
        // Opening the screen starts the service at once.
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);

        running(VibeService.class);
        // The layout's first child is the toggle; with VibeService listed as running, a click
        // stops it.
        layout.getChildAt(0).performClick();
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        running(AudioService.class);
        // Once only AudioService is listed, the same click starts VibeService again.
        layout.getChildAt(0).performClick();
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Ending the screen's life also stops the service.
        screen.pause().stop().destroy();
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceVibratesARepeatingPatternUntilDestroyed() {
        ServiceController<VibeService> service = Robolectric.buildService(VibeService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VibeActivity.class.getName(), tap.getComponent().getClassName());

        assertTrue(vibrator().isVibrating());
        long[] pattern = vibrator().getPattern();
        // The pattern has 300 entries of alternating off and on milliseconds, starting with no
        // delay; an early entry stays under 1500 and later ones are 100.
        assertEquals(300, pattern.length);
        assertEquals(0, pattern[0]);
        assertTrue(pattern[60] < 1500);
        assertEquals(100, pattern[171]);
        assertEquals(100, pattern[299]);
        // Repeat index 0 makes the vibrator loop the whole pattern until cancelled, which
        // destroying the service must do.
        assertEquals(0, vibrator().getRepeat());

        service.destroy();
        assertTrue(vibrator().isCancelled());
    }

    @Test
    public void serviceStopsItselfWithoutAVibrator() {
        // A device without a vibrator makes the service stop itself on its first start command.
        vibrator().setHasVibrator(false);
        VibeService service = Robolectric.buildService(VibeService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
