package letv.plugin.example.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The demo widget's receiver, which the framework registers on the host. */
public class DemoReceiver extends BroadcastReceiver {

    public static final String ACTION_PING = "letv.plugin.example.demo.PING";
    /**
     * Static, so it counts over every instance of the receiver, for tests to read.
     */
    public static int sReceived;

    @Override
    public void onReceive(Context context, Intent intent) {
        sReceived++;
        System.out.println("DemoReceiver got " + intent.getAction());
    }
}
