/*
 * Concrete host service that makes a PluginService from the intent's class name and widget id and
 * drives its start, bind, unbind and stop through the AbsHostService registry. Each start command
 * hands this instance to ServiceController.
 */
package letv.plugin.framework.service.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.Random;

import letv.plugin.framework.log.Logger;
import letv.plugin.framework.service.plugin.AbsPluginService;
import letv.plugin.framework.service.plugin.PluginService;

/**
 * 宿主service层
 */
public class HostService extends AbsHostService {

    private final Logger mLogger = new Logger("HostService");

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        ServiceController.getInstance().initHostService(this);
        mLogger.d("宿主service onStartCommand@@@@@@@@@@@@@@");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and the controller hand-off again.
        return START_STICKY;
    }

    /**
     * 插件service方法开启 请使用 ServiceController.getInstance().startPluginService
     */
    public ComponentName startPluginService(Intent intent) {
        mLogger.d("on start===========+>> ");
        AbsPluginService service = getRunningServiceOrCreate(intent);
        if (service == null) {
            return null;
        }
        // Flags are 0 and the start id is drawn at random from 0 to 19; null is returned when the
        // intent names no plugin service.
        service.startPluginService(intent, 0, new Random().nextInt(20));
        return service.getComponentName();
    }

    /**
     * 插件 service 绑定
     */
    public IBinder bindPluginService(Intent pluginIntent) {
        AbsPluginService service = getRunningServiceOrCreate(pluginIntent);
        return service == null ? null : service.bindPluginService(pluginIntent);
    }

    /**
     * 解绑 请使用 ServiceController.getInstance().unbindPluginService
     */
    public boolean unbindPluginService(Intent intent) {
        //定义如果传入为空时，返回false
        if(intent == null){
            return false ;
        }
        AbsPluginService service = getServiceFromRunningList(intent);
        if (service == null) {
            return false;
        }
        boolean result = service.unbindPluginService(intent);
        // The service stays listed until it reports its last unbind, so later binds reuse the same
        // object.
        if (service.isLastUnbind()) {
            removeServiceFromRunningList(intent);
        }
        return result;
    }

    /**
     * 插件service停止 请使用 ServiceController.getInstance().stopPluginService
     */
    public boolean stopPluginService(Intent intent) {
        //定义如果传入为空时，返回false
        if(intent == null){
            return false ;
        }
        // Removal comes before stopping, so the service is dropped from the list even when
        // stopPluginService returns false.
        AbsPluginService service = removeServiceFromRunningList(intent);
        if (service == null) {
            return false;
        }
        if (service.stopPluginService()) {
            return true;
        }
        return false;
    }

    @Override
    public AbsPluginService createPluginService(Intent intent) {
        String className = getWidgetServiceClassName(intent);
        int widgetId = getWidgetId(intent);
        // A new object every call; callers go through getRunningServiceOrCreate so one exists per
        // class name and widget id.
        return new PluginService(className, widgetId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
