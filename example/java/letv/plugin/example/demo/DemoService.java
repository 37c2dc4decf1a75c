/*
 * Records each lifecycle call the framework makes on a widget service, so the example and tests
 * can check which calls arrived and in what order. Every callback goes through record, which adds
 * the running class's simple name and the call to the shared CALLS list, so a RemoteDemoService
 * instance records under its own name.
 */
package letv.plugin.example.demo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** A demo widget service that records its lifecycle calls. */
public class DemoService extends Service {

    /**
     * Shared by every instance and subclass and not cleared here; entries read like
     * "DemoService.onBind" or "RemoteDemoService.onCreate".
     */
    public static final List<String> CALLS = new ArrayList<String>();

    private final IBinder mBinder = new Binder();

    private void record(String call) {
        CALLS.add(getClass().getSimpleName() + "." + call);
        System.out.println(getClass().getSimpleName() + "." + call + " in " + getPackageName());
    }

    @Override
    public void onCreate() {
        record("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        record("onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        record("onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        record("onUnbind");
        return false;
    }

    @Override
    public void onLowMemory() {
        record("onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        record("onTrimMemory");
    }

    @Override
    public void onDestroy() {
        record("onDestroy");
    }
}
