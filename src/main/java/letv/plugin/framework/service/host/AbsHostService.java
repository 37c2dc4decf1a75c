/*
 * Runs plugin services inside one host Android service, keeping them in a SparseArray keyed by
 * widget id where each entry is a list told apart by class name. Both keys come from the
 * plugin_widget_id and plugin_component_class_name intent extras. Subclasses supply
 * createPluginService and use the get, create and remove helpers to manage entries. Low memory and
 * the running trim levels are passed to every listed plugin service, and onDestroy stops them all
 * and empties the registry.
 */
package letv.plugin.framework.service.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import letv.plugin.framework.log.Logger;
import letv.plugin.framework.service.plugin.AbsPluginService;

/**
 * 宿主和插件service的代理基类，实现插件service的创建，在其内部包含插件service对象
 */
public abstract class AbsHostService extends Service {

    /**
     * Only CREATED, STARTED and DESTROYED are assigned in this class, by onCreate, onStartCommand
     * and onDestroy.
     */
    public enum State {
        INVALIDE, CREATED, STARTED, BINDED, UNBINDED, REBINDED, DESTROYED
    }

    /**
     * -1 is both the fallback for a missing plugin_widget_id extra and the mark of an intent that
     * names no widget.
     */
    protected final static int INVALID_WIDGET_ID = -1;

    protected State mHostServiceState = State.INVALIDE;
    private final Logger mLogger = new Logger("AbsHostService");

    /**
     * A widget id's list is created the first time a valid intent for it is looked up, and it can
     * remain empty after removals.
     */
    private final SparseArray<List<AbsPluginService>> runningPluginServices = new SparseArray<List<AbsPluginService>>();

    @Override
    public void onCreate() {
        super.onCreate();
        mHostServiceState = State.CREATED;
        mLogger.d("onCreate");
    }


    @Override
    public IBinder onBind(Intent intent) {
        mLogger.d("onBind");
        // The host hands out no binder of its own here; plugin binders are returned by
        // HostService.bindPluginService instead.
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        int size = runningPluginServices.size();
        for (int i = 0; i < size; i++) {
            List<AbsPluginService> services = runningPluginServices.valueAt(i);
            // Null entries are skipped; every other service under every widget id is told of the
            // low memory state.
            for (AbsPluginService pluginService : services) {
                if (pluginService != null) {
                    pluginService.lowServiceMemory();
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // While the host runs, the three running levels reach every running plugin service, as
        // the low memory notice does.
        if (level != TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_RUNNING_LOW
                && level != TRIM_MEMORY_RUNNING_CRITICAL) {
            return;
        }
        int size = runningPluginServices.size();
        for (int i = 0; i < size; i++) {
            for (AbsPluginService pluginService : runningPluginServices.valueAt(i)) {
                if (pluginService != null) {
                    pluginService.trimServiceMemory(level);
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHostServiceState = State.STARTED;
        mLogger.d("onStartCommand");
        // The base Service result is passed back; HostService overrides this to return
        // START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    protected final String getWidgetServiceClassName(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("plugin_component_class_name");
        }
        return null;
    }

    protected final int getWidgetId(Intent intent) {
        if (intent != null) {
            return intent.getIntExtra("plugin_widget_id", INVALID_WIDGET_ID);
        }
        return INVALID_WIDGET_ID;
    }

    protected final String getWidgetPath(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("plugin_widget_path");
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mLogger.d("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        mLogger.d("onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogger.d("onDestroy");
        // super.onDestroy has already run, and the state reads DESTROYED before the plugin
        // services are stopped.
        mHostServiceState = State.DESTROYED;
        stopAllPluginService();
    }

    /**
     * 创建真实的插件service
     */
    public abstract AbsPluginService createPluginService(Intent intent);

    protected final AbsPluginService getRunningServiceOrCreate(Intent intent) {
        AbsPluginService service = getServiceFromRunningList(intent);
        if (service == null) {
            // An intent without a class name or with a widget id of -1 names no plugin service, so
            // none is made and null is returned.
            int widgetId = getWidgetId(intent);
            if (TextUtils.isEmpty(getWidgetServiceClassName(intent)) || widgetId == INVALID_WIDGET_ID) {
                return null;
            }
            service = createPluginService(intent);
            // getServiceFromRunningList has already stored an empty list for this widget id when
            // none existed, so the list fetched here is never null.
            List<AbsPluginService> services = runningPluginServices.get(widgetId);
            services.add(service);
        }
        return service;
    }

    protected final AbsPluginService getServiceFromRunningList(Intent intent) {
        String className = getWidgetServiceClassName(intent);
        int widgetId = getWidgetId(intent);

        if (TextUtils.isEmpty(className) || widgetId == INVALID_WIDGET_ID) {
            return null;
        }
        List<AbsPluginService> services = runningPluginServices.get(widgetId);
        if (services == null) {
            services = new ArrayList<AbsPluginService>();
            runningPluginServices.put(widgetId, services);
        } else {
            // The first listed service whose class name matches is returned, so a service is added
            // only when none with that class name is listed.
            for (AbsPluginService service : services) {
                if (service != null && className.equals(service.getWidgetServiceClassName())) {
                    return service;
                }
            }
            return null;
        }

        return null;
    }

    protected final AbsPluginService removeServiceFromRunningList(Intent intent) {
        String className = getWidgetServiceClassName(intent);
        int widgetId = getWidgetId(intent);

        if (TextUtils.isEmpty(className) || widgetId == INVALID_WIDGET_ID) {
            return null;
        }
        List<AbsPluginService> services = runningPluginServices.get(widgetId);
        if (services == null) {
            return null;
        }

        // Only the first match is removed and returned; the widget id's list stays in the array
        // even when it becomes empty.
        for (int i = 0; i < services.size(); i++) {
            AbsPluginService service = services.get(i);
            if (service != null && className.equals(service.getWidgetServiceClassName())) {
                return services.remove(i);
            }
        }
        return null;
    }

    private void stopAllPluginService() {
        int size = runningPluginServices.size();
        for (int i = 0; i < size; i++) {
            List<AbsPluginService> services = runningPluginServices.valueAt(i);
            for (AbsPluginService pluginService : services) {
                if (pluginService != null) {
                    // stopPluginService is called once on each non-null service and its result is
                    // not checked.
                    pluginService.stopPluginService();
                }
            }
            services.clear();
        }
        runningPluginServices.clear();
    }

}
