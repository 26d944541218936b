/*
 * Checks that RecordWidget's two buttons reach their receivers and that each receiver toggles its
 * service by what ActivityManager lists as running. For recording, it follows AudioService from
 * its start to a released recorder.
 */
package apps.htech.com.insta_actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Taps the button in a placed RecordWidget and returns the broadcast that it sent. */
    Intent tap(int button) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Places a new widget on each call and clicks the button in its view; the last broadcast
        // sent is the tap's.
        View widget = widgets.getViewFor(widgets.createWidget(RecordWidget.class, R.layout.record_widget));
        widget.findViewById(button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void vibeButtonTogglesVibeService() {
        Intent tap = tap(R.id.vibe_button);
        assertEquals(VibeWidgetReceiver.class.getName(), tap.getComponent().getClassName());
        // The broadcast is handed to the receiver directly; with nothing listed as running it
        // starts VibeService, and once that is listed, it stops it.
        new VibeWidgetReceiver().onReceive(app, tap);
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        VibeTest.running(VibeService.class);
        new VibeWidgetReceiver().onReceive(app, tap);
        assertEquals(VibeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recordButtonTogglesARecordingThatIsKept() {
        Intent tap = tap(R.id.record_button);
        assertEquals(RecordWidgetReceiver.class.getName(), tap.getComponent().getClassName());
        new RecordWidgetReceiver().onReceive(app, tap);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), start.getComponent().getClassName());

        // Runs AudioService with the receiver's own intent; it must record from the microphone
        // into a file in the app's external files directory.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        // The shadow is taken now because destroying the service sets mRecorder back to null.
        ShadowMediaRecorder recorder = shadowOf(service.get().mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(app.getExternalFilesDir(null), new File(recorder.getOutputPath()).getParentFile());

        VibeTest.running(AudioService.class);
        new RecordWidgetReceiver().onReceive(app, tap);
        assertEquals(AudioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // onDestroy stops the recording and releases the recorder.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
