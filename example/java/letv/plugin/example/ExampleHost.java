package letv.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.letv.upgrade.manager.UpgradeManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.FrameworkEventListener;
import letv.plugin.framework.listener.WidgetEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example host: Robolectric plays the Android host app, whose assets hold the widget apks.
 * It initializes the framework, lists the installed widgets, starts the second widget (which has
 * no activator) and the demo widget, and stops the demo widget.
 * Run it with: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        final CountDownLatch prepared = new CountDownLatch(1);
        // Added before init, so events sent during init reach it.
        WidgetManager.addFrameworkEventListener(new FrameworkEventListener() {
            @Override
            public void onFrameworkEvent(FrameworkEvent event) {
                WidgetEvent widgetEvent = event.getWidgetEvent();
                System.out.println("framework event " + event.getEventType()
                        + (widgetEvent == null ? "" : ", widget event " + widgetEvent.getEventType()
                        + " of " + widgetEvent.getWidget().getName())
                        + (event.getThrowable() == null ? "" : ", error: " + event.getThrowable().getMessage()));
                // Event type 2 is "prepared". Only that releases the latch, so a failed (4) or
                // unsupported (8) start leaves the wait to run out its 30 seconds.
                if (event.getEventType() == 2) {
                    prepared.countDown();
                }
            }
        });
        // The host hands in its base context: a started widget becomes the base of the host's
        // Application (WidgetManager.makeWidgetApplication).
        WidgetManager.init(host.getBaseContext());
        // The result of await is ignored: after a timeout the run still goes on and prints
        // whatever state there is.
        prepared.await(30, TimeUnit.SECONDS);
        System.out.println("state " + WidgetManager.getCurrentState());
        for (Widget widget : WidgetManager.getInstalledWidgets()) {
            System.out.println("installed widget " + widget.getWidgetId() + " " + widget.getName() + " "
                    + widget.getVersionName() + " at " + widget.getLocation());
        }
        System.out.println("upgrade check sent: " + UpgradeManager.getInstance(host).getQueries());

        WidgetEventListener printer = new WidgetEventListener() {
            @Override
            public void onWidgetEvent(WidgetEvent event) {
                System.out.println("widget event " + event.getEventType() + " of " + event.getWidget().getName());
            }
        };
        // Widget 2 has no activator and starts first, then the demo widget 1.
        for (int id : new int[] { 2, 1 }) {
            Widget widget = WidgetManager.getWidget(id);
            widget.addWidgetEventListener(printer);
            widget.start();
            // Idling Robolectric's main looper runs what start posted to the main thread before
            // the next widget starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        WidgetManager.getWidget(1).stop();
        WidgetManager.exit();
    }
}
