/*
 * Passes plugin service start, stop, bind and unbind requests to the HostService handed in through
 * initHostService. Until then each request is queued as an InvokeTask, and a start or bind also
 * starts the host service. initHostService runs the queue in arrival order. Binds are recorded in
 * a ServiceConnectionManager so the caller's connection hears onServiceConnected and so unbinding
 * a connection unbinds every plugin service it was bound to.
 */
package letv.plugin.framework.service.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.service.ServiceConnectionManager;

/**
 * 插件service的启动、停止、绑定和解绑处理；宿主service未就绪时先缓存任务
 */
class HostServiceController implements IController {

    private HostService hostService;

    /**
     * Tasks are added at the head and taken from the tail, so the queue runs first in, first out.
     */
    private final LinkedList<Runnable> invokeTaskList = new LinkedList<Runnable>();

    private final Logger mLogger = new Logger("ServiceController");

    private final ServiceConnectionManager connectionManager;

    HostServiceController() {
        connectionManager = new ServiceConnectionManager();
    }

    private class InvokeTask implements Runnable {

        private final Intent pluginIntent;
        private final int command;
        private ServiceConnection connection;
        private int bindFlags;

        public InvokeTask(Intent intent, int command) {
            this.pluginIntent = intent;
            this.command = command;
        }

        public InvokeTask(Intent intent, ServiceConnection connection, int flags, int command) {
            this.command = command;
            this.pluginIntent = intent;
            this.connection = connection;
            this.bindFlags = flags;
        }

        @Override
        public void run() {
            // A task run before a host service is set throws instead of acting.
            if (hostService == null) {
                throw new IllegalArgumentException("hostService不能为Null");
            }
            // Command codes: 1 start, 2 stop, 3 bind, 4 unbind; any other code does nothing.
            switch (command) {
                case 1:
                    hostService.startPluginService(pluginIntent);
                    break;
                case 2:
                    hostService.stopPluginService(pluginIntent);
                    break;
                case 3:
                    onBindPluginService(pluginIntent, connection, bindFlags);
                    break;
                case 4:
                    onUnbindPluginService(pluginIntent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 注入hostService，触发后面任务处理
     */
    public void initHostService(HostService service) {
        if (service == null) {
            throw new IllegalArgumentException("host service init error! service mustn't be null!");
        }
        hostService = service;
        mLogger.d("ini hostService finish !!!! >>>>>count::::>>" + invokeTaskList.size());
        // Requests queued as start A and then bind B sit as [B, A]; removeLast runs A first, then
        // B.
        while (!invokeTaskList.isEmpty()) {
            Runnable task = invokeTaskList.removeLast();
            task.run();
        }
    }

    @Override
    public ComponentName startPluginService(Intent intent) {
        if (hostService == null) {
            invokeTaskList.addFirst(new InvokeTask(intent, 1));
            // The caller gets the host service's component name from startService, not the plugin
            // service's.
            return startHostService();
        } else {
            return hostService.startPluginService(intent);
        }
    }

    @Override
    public boolean stopPluginService(Intent intent) {
        if (hostService == null) {
            invokeTaskList.addFirst(new InvokeTask(intent, 2));
            // A stop queued here does not start the host service; it runs only once one is handed
            // in, and true is returned at once.
            return true;
        } else {
            return hostService.stopPluginService(intent);
        }
    }

    @Override
    public boolean bindPluginService(Intent pluginIntent, ServiceConnection connection, int flags) {
        if (hostService == null) {
            invokeTaskList.addFirst(new InvokeTask(pluginIntent, connection, flags, 3));
            startHostService();
            // true only means the bind was queued; the connection hears back after the host
            // service is handed in.
            return true;
        } else {
            return onBindPluginService(pluginIntent, connection, flags);
        }
    }

    @Override
    public boolean unbindPluginService(ServiceConnection connection) {
        // A bind still queued for this connection is dropped, so it never runs.
        boolean queuedBind = false;
        for (Iterator<Runnable> it = invokeTaskList.iterator(); it.hasNext();) {
            // Only InvokeTask objects are ever queued, so the cast holds; a queued bind is matched
            // by the very same connection object.
            InvokeTask task = (InvokeTask) it.next();
            if (task.command == 3 && task.connection == connection) {
                it.remove();
                queuedBind = true;
            }
        }
        List<Intent> intents = connectionManager.unrecordConnection(connection);
        if (intents == null || intents.isEmpty()) {
            // With no recorded binding, the result is true only if a queued bind was dropped.
            return queuedBind;
        }
        for (Intent intent : intents) {
            // Each recorded intent is unbound now, or queued as an unbind while no host service is
            // set.
            if (hostService == null) {
                invokeTaskList.addFirst(new InvokeTask(intent, 4));
            } else {
                onUnbindPluginService(intent);
            }
        }
        return true;
    }

    private boolean onBindPluginService(Intent pluginIntent, ServiceConnection connection, int flags) {
        // Recording must come first, since invokeServiceConnected delivers only to intents already
        // recorded for the connection.
        connectionManager.recordConnection(pluginIntent, connection);
        IBinder binder = hostService.bindPluginService(pluginIntent);

        connectionManager.invokeServiceConnected(connection, pluginIntent, binder);
        return true;
    }

    private boolean onUnbindPluginService(Intent pluginIntent) {
        return hostService.unbindPluginService(pluginIntent);
    }

    /** 启动HostService **/
    private ComponentName startHostService() {
        Context hostAppContext = WidgetManager.getHostAppContext();
        Intent intent = new Intent(hostAppContext, HostService.class);
        return hostAppContext.startService(intent);
    }

    /** 停止HostService并清理缓存的任务和连接记录 **/
    public void destroyHostService() {
        Context hostAppContext = WidgetManager.getHostAppContext();
        if (hostService != null) {
            Intent intent = new Intent(hostAppContext, HostService.class);
            hostAppContext.stopService(intent);
            hostService = null;
        }
        // The queue and all connection records are cleared whether or not a host service was set,
        // so queued work is dropped.
        invokeTaskList.clear();
        connectionManager.clearConnection();
    }
}
