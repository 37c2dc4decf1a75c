package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.listener.FrameworkEventListener;

import org.robolectric.RuntimeEnvironment;

/** The test's side of the host app: initializes the framework and waits for it. */
final class TestHost {

    /** The framework event types heard since the last init. */
    static final List<Integer> EVENTS = new CopyOnWriteArrayList<Integer>();

    /**
     * Kept in a field so every init registers the same listener object.
     */
    private static final FrameworkEventListener RECORDER = event -> EVENTS.add(event.getEventType());

    private TestHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Initializes the framework on the host and waits until it is initialized. The host hands in
     * its base context: a started widget becomes the base of the host's Application.
     */
    static void init() throws InterruptedException {
        // EVENTS is static, so it is cleared to hold only this init's events.
        EVENTS.clear();
        WidgetManager.addFrameworkEventListener(RECORDER);
        WidgetManager.init(app().getBaseContext());
        awaitInitialized();
    }

    /** Waits until the installing thread has initialized the framework. */
    static void awaitInitialized() throws InterruptedException {
        // Polls up to 300 times, 100 ms apart: about 30 seconds before the assertion below fails.
        for (int i = 0; i < 300 && WidgetManager.getCurrentState() != WidgetManager.WidgetManagerState.INITIALIZED; i++) {
            Thread.sleep(100);
        }
        assertEquals(WidgetManager.WidgetManagerState.INITIALIZED, WidgetManager.getCurrentState());
    }

    /** Starts a widget on the main looper, as a host would. */
    static Widget start(int widgetId) throws Exception {
        Widget widget = WidgetManager.getWidget(widgetId);
        widget.start();
        idle();
        return widget;
    }

    static void idle() {
        // Work posted to the main looper runs only when the test idles it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A connection that records the name and binder it is handed. */
    static ServiceConnection recordingConnection(final List<Object> connected) {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The name goes first and the binder second; tests read them by those indexes.
                connected.add(name);
                connected.add(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
    }
}
