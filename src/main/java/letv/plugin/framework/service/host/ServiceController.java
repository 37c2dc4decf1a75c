/*
 * Routes each plugin service request, made through the start, stop, bind or unbind entry points,
 * to one of two controllers, held by a single shared instance. The widget id and class name extras
 * select the plugin's PackageInfo. A service whose declared process name is non-empty and differs
 * from the plugin application's process goes to ProcessHostServiceController, and every other
 * service goes to HostServiceController. Each controller is created on the first request of its
 * kind and kept until destroyServiceController. Unbind only has a ServiceConnection and no intent
 * to route by, so it goes to every existing controller.
 */
package letv.plugin.framework.service.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.core.WidgetManager;

/**
 * Service代理的选择器。
 * 当PluginService通过startService、stopService、bindService、unbindService
 * 方式调用时，会被路由到其相应的选择器进行处理，作为分发的HostService来处理相应
 * 请求。分发原则按照startService、stopService、bindService、unbindService参数
 * 中的Intent类型来区分。
 */
public final class ServiceController {

    /**
     * Cleared by destroyServiceController, so the next getInstance builds a new instance with no
     * controllers.
     */
    private static ServiceController mInstance;

    private ControllerFactory controllerFactory;

    private HostServiceController hostServiceController;

    private ProcessHostServiceController processHostServiceController;

    private ServiceController() {
        controllerFactory = new ControllerFactory();
    }

    /**
     * 获取ServiceController的单例接口
     * 
     * @return
     */
    public static ServiceController getInstance() {
        if (mInstance == null) {
            mInstance = new ServiceController();
        }
        return mInstance;
    }

    /**
     * 选择决定其所对应的IController，将其设置为内部类，保持其自身的职责唯一性。
     * 有需求的情况下可测保持对外不可见，在测试环境下设置为可见。
     */
    private class ControllerFactory {

        /**
         * 根据Intent参数决定使用哪个Controller处理对应请求。
         * 
         * @param sourceIntent
         * @return
         */
        public IController getController(Intent sourceIntent) {
            // Each controller is created lazily on the first request routed to it and reused
            // afterwards.
            if (isSeparateProcessService(sourceIntent)) {
                if (processHostServiceController == null) {
                    processHostServiceController = new ProcessHostServiceController();
                }
                return processHostServiceController;
            }

            if (hostServiceController == null) {
                hostServiceController = new HostServiceController();
            }
            return hostServiceController;
        }

        private int getWidgetId(Intent sourceIntent) {
            // A missing id yields INVALID_WIDGET_ID. If no widget is found for it,
            // isSeparateProcessService throws.
            return sourceIntent.getIntExtra("plugin_widget_id", AbsHostService.INVALID_WIDGET_ID);

        }

        private String getClassName(Intent sourceIntent) {
            return sourceIntent.getStringExtra("plugin_component_class_name");

        }

        private boolean isSeparateProcessService(Intent sourceIntent) {
            int pluginId = getWidgetId(sourceIntent);
            String className = getClassName(sourceIntent);

            Widget widget = WidgetManager.getWidget(pluginId);

            // The IllegalStateException is not caught here, so it reaches the caller of the start,
            // bind or stop entry point.
            if (widget == null) {
                throw new IllegalStateException("\u65e0\u6cd5\u627e\u5230Widget\uff0cid\uff1a"
                        + pluginId);
            }

            PackageInfo packageInfo = widget.getPackageInfo();

            // For example, a service declared with process name "com.example:remote" in an
            // application whose process is "com.example" is routed to
            // ProcessHostServiceController. A null result, from no services or no matching entry,
            // selects the ordinary controller.
            String serviceProc = getServiceProcessName(packageInfo, className);
            if (!TextUtils.isEmpty(serviceProc)
                    && !serviceProc
                            .equals(packageInfo.applicationInfo.processName)) {
                return true;
            }
            return false;
        }

        private String getServiceProcessName(PackageInfo packageInfo,
                String serviceName) {
            if (packageInfo == null || packageInfo.services == null) {
                return null;
            }
            for (int i = 0; i < packageInfo.services.length; i++) {
                ServiceInfo service = packageInfo.services[i];
                // The match is on the exact class name stored in ServiceInfo.name, and the first
                // match wins.
                if (serviceName.equals(service.name)) {
                    return service.processName;
                }
            }
            return null;
        }

    }

    /**
     * 使用HostService初始化普通Service的Controller。
     * 
     * @param hostService
     */
    public void initHostService(HostService hostService) {
        // hostServiceController is only created by getController for an ordinary service, so this
        // call needs such a request to have been routed first.
        hostServiceController.initHostService(hostService);
    }

    /**
     * 开启插件Service，startService方式。
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * 
     * @return
     */
    public ComponentName startServiceForPlugin(Intent sourceIntent) {

        // The controller is chosen again on every call, so each request is routed by its own
        // intent's extras.
        IController iController = controllerFactory
                .getController(sourceIntent);

        return iController.startPluginService(sourceIntent);
    }

    /**
     * 开启插件Service，bindService方式。
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * @param serviceConnection
     * @param flags
     * 
     * @return
     */
    public boolean bindServiceForPlugin(Intent sourceIntent,
            ServiceConnection serviceConnection, int flags) {

        IController iController = controllerFactory
                .getController(sourceIntent);

        return iController.bindPluginService(sourceIntent, serviceConnection,
                flags);
    }

    /**
     * 停止插件Service，stopService方式
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * 
     * @return
     */
    public boolean stopServiceForPlugin(Intent sourceIntent) {

        IController iController = controllerFactory
                .getController(sourceIntent);

        return iController.stopPluginService(sourceIntent);
    }

    /**
     * 插件Service解绑定，bindService所返回的对象。
     * 在插件所有者APP中，有可能对绑定的Service进行中断通信。
     * 在此方法调用后，该ServiceConnection所对应的一系列Service将被中断通信。直至另外两个方法即
     * 停止插件Service，stopService方式;开启插件Service，bindService方式。
     * 
     * @param serviceConnection
     * 
     * @return
     */
    public boolean unbindAllServiceForPlugin(ServiceConnection serviceConnection) {

        // Returns true when either controller reports success; a controller that was never
        // created reports nothing.
        boolean hostUnbound = false;
        boolean processUnbound = false;
        // The destroyServiceController method sets the controllers to null.
        if (hostServiceController != null) {
            hostUnbound = hostServiceController
                    .unbindPluginService(serviceConnection);

        }
        if (processHostServiceController != null) {
            processUnbound = processHostServiceController
                    .unbindPluginService(serviceConnection);
        }
        if (hostUnbound || processUnbound) {
            return true;
        }

        return false;
    }

    /**
     * 销毁ServiceController，此时将销毁前面实例化的各种IController，并清除单例。
     */
    public void destroyServiceController() {

        // Each controller releases its resources before its reference is dropped. After this,
        // unbindAllServiceForPlugin finds no controllers, and the next request creates fresh ones.
        if (hostServiceController != null) {
            hostServiceController.destroyHostService();

            hostServiceController = null;
        }

        if (processHostServiceController != null) {
            processHostServiceController.destroyProcessHostService();

            processHostServiceController = null;
        }

        mInstance = null;
    }

}
