/*
 * Records which plugin service intents each ServiceConnection has bound, and delivers
 * onServiceConnected only for intents recorded against that connection. Intents are told apart
 * only by their plugin_component_class_name and plugin_widget_id extras. recordConnection must run
 * before invokeServiceConnected. unrecordConnection hands back the recorded intents so the caller
 * can unbind each one.
 */
package letv.plugin.framework.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import letv.plugin.framework.core.WidgetManager;

/**
 * service 绑定和解绑的记录控制
 */
public class ServiceConnectionManager {

    /**
     * One holder per connection code; a connection bound to several plugin services lists all of
     * their intents in that one holder.
     */
    private final Map<String, ConnectionHolder> connectionMap = new HashMap<String, ConnectionHolder>();

    public void recordConnection(Intent intent, ServiceConnection connection) {
        String connectionCode = obtainServiceConnectionCode(connection);
        ConnectionHolder holder = connectionMap.get(connectionCode);
        // The first bind of a connection creates its holder; later binds only add the intent, and
        // an intent matching one already listed is skipped.
        if (holder == null) {
            holder = new ConnectionHolder(connection);
            holder.addConnectedIntent(intent);
            connectionMap.put(connectionCode, holder);
        } else {
            holder.addConnectedIntent(intent);
        }
    }

    public List<Intent> unrecordConnection(ServiceConnection connection) {
        String connectionCode = obtainServiceConnectionCode(connection);
        // The holder is removed before its list is returned, so a second call for the same
        // connection returns null; the list returned is the holder's own, not a copy.
        ConnectionHolder holder = connectionMap.remove(connectionCode);
        if (holder != null) {
            return holder.getConnectedIntents();
        }
        return null;
    }

    public void invokeServiceConnected(ServiceConnection connection, Intent intent,
                                       IBinder binder) {
        String connectionCode = obtainServiceConnectionCode(connection);
        // A null connection gives a null code, so nothing is delivered for it.
        if (TextUtils.isEmpty(connectionCode)) {
            return;
        }
        invokeServiceConnected(connectionCode, intent, binder);
    }

    public void invokeServiceConnected(String connectionCode, Intent intent, IBinder binder) {
        ConnectionHolder holder = connectionMap.get(connectionCode);
        if (holder == null) {
            return;
        }
        // Only an intent recorded for this connection is delivered; widget 3 with class name Foo,
        // for example, yields the ComponentName of widget 3's package name and Foo.
        if (holder.isValidIntent(intent)) {
            int widgetId = getWidgetId(intent);
            String pkg = WidgetManager.getWidget(widgetId).getPackageInfo().packageName;
            String className = getClassName(intent);
            ComponentName componentName = new ComponentName(pkg, className);
            holder.connection.onServiceConnected(componentName, binder);
        }
    }

    public void invokeServiceDisconnected() {

    }

    public String obtainServiceConnectionCode(ServiceConnection connection) {
        // Because the code comes from toString, two connection objects with equal toString values
        // share one holder.
        return connection != null ? connection.toString() : null;
    }

    public void clearConnection() {
        // iterate over a copy, entries are removed from the map inside the loop
        Set<String> keys = new HashSet<String>(connectionMap.keySet());
        for (String key : keys) {
            ConnectionHolder holder = connectionMap.remove(key);
            if (holder != null) {
                holder.clearHolder();
            }
        }
    }

    private class ConnectionHolder {

        public ServiceConnection connection;
        private final List<Intent> intentList = new ArrayList<Intent>();

        public ConnectionHolder(ServiceConnection connection) {
            this.connection = connection;
        }

        public void addConnectedIntent(Intent intent) {
            for (int i = 0; i < intentList.size(); i++) {
                Intent savedIntent = intentList.get(i);
                if (isEquals(savedIntent, intent)) {//存在
                    return;
                }
            }
            intentList.add(intent);
        }

        public List<Intent> getConnectedIntents() {
            return intentList;
        }


        public boolean isValidIntent(Intent intent) {
            for (Intent savedIntent : intentList) {
                if (isEquals(savedIntent, intent)) {
                    return true;
                }
            }
            return false;
        }


        public void clearHolder() {
            connection = null;
            intentList.clear();
        }

        private boolean isEquals(Intent intent1, Intent intent2) {
            if (intent1 == null || intent2 == null) {
                return false;
            }
            String serviceName1 = getClassName(intent1);
            int widgetId1 = getWidgetId(intent1);
            String serviceName2 = getClassName(intent2);
            int widgetId2 = getWidgetId(intent2);

            // Two intents match when both the class name extra and the widget id extra agree, a
            // missing id counting as -1; a null intent matches nothing.
            if (serviceName1.equals(serviceName2) && widgetId1 == widgetId2) {
                return true;
            }
            return false;
        }
    }

    private String getClassName(Intent intent) {
        return intent.getStringExtra("plugin_component_class_name");
    }

    private int getWidgetId(Intent intent) {
        return intent.getIntExtra("plugin_widget_id", -1);
    }

}
