/*
 * Acts in the app process for plugin services that declare their own process, forwarding each
 * request to HostServiceSeparateProcess as a Messenger message. Each message uses code 1 to 4 and
 * carries the intent extras. While no remote Messenger exists, messages wait in pendingSendList,
 * and start or bind also calls startService and bindService on the remote host service. On
 * connection, a register message with localMessenger is sent first, then the queue is flushed in
 * order. Bind replies come back to ResultHandler, which uses the echoed connection code to hand
 * the plugin binder to the ServiceConnection recorded in connectionManager.
 * destroyProcessHostService unbinds and stops the remote service and drops all queued messages and
 * recorded connections.
 */
package letv.plugin.framework.service.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.service.ServiceConnectionManager;

/**
 * 当Plugin所有者app调用startService、stopService、bindService、unbindSerivce
 * 且所请求的Service运行于运行的 支持独立进程的Plugin中时，使用此Controller进行操作。
 * 
 *<pre>
 *---------                -----------------            -----------------
 *|        |     bind      |               |    bind    |               |
 *| app    |-------------->|  PProcessSrv  |----------->|     PSrv      |
 *|Process |               |               |            |  Bind方式     |
 *---------               ----------------- \          -----------------
 *                                               \         ------------
 *                                                - bind    | Others   |
 *                                                 -------->| Process  |
 *                                                           ||||||||||||
 * 其中PProcessSrv代表HostServiceSeparateProcess
 * 其中PSrv代表PluginServiceSeparateProcess
 *</pre>
 * 
 * 此Controller将处理的事务完全交由PProcessSrv处理，该Controller的主要工作只包括：
 * 1.启动或停止PProcessSrv，比如startService一个PSrv时，为啥要把PProcessSrv停掉？？
 * 这个是靠框架自身的unbindServiceForPlugin时的逻辑来处理的，这里一经调用，那么
 * 该Controller所缓存的所有命令将被清除，以及请求PProcessSrv停止。
 * 2.发送命令数据到其所对应的PProcessSrv进程中。
 */
class ProcessHostServiceController implements IController {

    private final Logger mLogger = new Logger("HostServiceSeparateProcessController");

    /**
     * The remote side copies the bind extras into its reply, so this code returns with the binder
     * and identifies which recorded connection to notify.
     */
    private static final String SERVICE_CONNECTION_CODE = "connection_code_key";

    /**
     * Set once the remote host service is bound, connected or still pending, and kept after a
     * disconnect, as the binding stays until it is unbound. volatile because the connection
     * callbacks and destroyProcessHostService may run on different threads.
     */
    private volatile boolean isBound;

    /**
     * This is null before the first connection and after a disconnect. Every command checks it to
     * decide between sending now and queueing.
     */
    private Messenger remoteMessenger = null;

    // 本地信使，连接远端服务成功之后发送给SeparateProcessService，用于接收其回复
    private final Messenger localMessenger;

    /**
     * 用于存放发送失败等待队列的命令，当连接远端服务SeparateProcessService时，取出所有命令发送。
     */
    private final ConcurrentLinkedQueue<Message> pendingSendList = new ConcurrentLinkedQueue<Message>();

    private final ServiceConnectionManager connectionManager;

    /**
     * ResultHandler uses the Looper of the thread that constructs this controller, so that thread
     * must have a Looper, because the no-argument Handler constructor throws otherwise.
     */
    ProcessHostServiceController() {
        connectionManager = new ServiceConnectionManager();
        localMessenger = new Messenger(new ResultHandler());
    }

    /**
     * 用于对PProcessSrv发送的start、bind、stop等命令失败的响应，包括特殊Service未启动、绑定
     * 进程未初始化等情况
     */
    private class ResultHandler extends Handler {
        /**
         * Rebuilds an Intent from the reply extras and passes it with the plugin binder to the
         * connection matching the echoed code. Messages with any code other than 3 are ignored.
         */
        @Override
	    public void handleMessage(Message msg) {
	    	// A bind reply carries the service's binder and the code of the connection it is for.
	    	if (msg.what != 3) {
	    		return;
	    	}
	    	Bundle data = msg.getData();
	    	Intent intent = new Intent();
	    	intent.putExtras(data);
	    	connectionManager.invokeServiceConnected(data.getString(SERVICE_CONNECTION_CODE), intent,
	    			data.getIBinder("plugin_service_binder"));
	    }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            mLogger.d("on service connected");
            // 连接远端服务成功，赋予可用的信使
            remoteMessenger = new Messenger(service);
            isBound = true;

            // 连接成功后，发送的第一条命令是向远端注册本地信使，此命令不进入失败等待队列
            Message msg = Message.obtain(null, 100);
            msg.replyTo = localMessenger;
            try {
                remoteMessenger.send(msg);
            } catch (RemoteException e) {

                mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001\u6ce8\u518c\u547d\u4ee4\u65f6\u9519\u8bef\uff01");

                e.printStackTrace();
            }

            // 连接上之后，发送先前保存的应该被发送的命令
            // A command leaves the queue only once it is sent; after a failure the rest wait, in
            // order, for the next connection.
            while(!pendingSendList.isEmpty()){

                Message notHandledMessage = pendingSendList.peek();
                try {

                    remoteMessenger.send(notHandledMessage);
                    pendingSendList.poll();
                } catch (RemoteException e) {

                    mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001\u666e\u901a\u547d\u4ee4\u65f6\u9519\u8bef\uff01");

                    e.printStackTrace();
                    break;
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, start and bind queue their message and call
            // startProcessHostService again. Stop and unbind only queue, so their messages wait
            // for the next connection.
            remoteMessenger = null;
            mLogger.d("onServiceDisconnected");
        }

    };

    /**
     * 以startService的方式启动插件Service，将会构造一条{@code Message}，并用remoteMessenger
     * 发送这条Message。
     * 
     * 但此时有可能还为初始化绑定上PProcessSrv,则对应的信使handler为null，此时将Message放入
     * 等待队列中，启动PProcessSrv，在连接成功的回调中统一执行。
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * 
     * @return
     */
    @Override
    public ComponentName startPluginService(Intent sourceIntent) {

        Bundle bundle = sourceIntent.getExtras();

        Message msg = Message.obtain(null,1,0,0);
        msg.setData(bundle);

        // The returned ComponentName is the result of startService on the remote host service, not
        // the plugin component. The queued command runs only after the connection callback.
        if(remoteMessenger == null){

            // 等待队列中
            pendingSendList.offer(msg);
            // 保证连接已经Running并且可用的remoteMessenger才能发送数据
            // 此处返回前也许就已经调用连接到远端服务的回调方法
            return startProcessHostService();
        }

        try {

            remoteMessenger.send(msg);
        } catch (RemoteException e) {

            mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001START_SERVICE\u547d\u4ee4\u65f6\u9519\u8bef\uff01");

            e.printStackTrace();
            // A failed send returns null, and the message is not queued for retry.
            return null;
        }

        // Both values are read from the extras after a successful send. For example, widget id 7
        // and class name "a.b.S" give a ComponentName of widget 7's package name and "a.b.S".
        String pluginServiceClassName = bundle
                .getString("plugin_component_class_name");

        int pluginId = bundle.getInt("plugin_widget_id");
        Widget pluginWidget = WidgetManager.getWidget(pluginId);

        String packageName = pluginWidget.getPackageInfo().packageName;

        return new ComponentName(packageName, pluginServiceClassName);
    }

    /**
     * 以stopService的方式停止插件Service，相应的，startService方式添加的相关参数将被移除。
     * 
     * 实现同startPluginService。
     * 
     * 但此时有可能还为初始化绑定上PProcessSrv,则对应的信使handler为null，此时只将Message放入
     * 等待队列中，在连接成功的回调中统一执行。
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * 
     * @return
     */
    @Override
    public boolean stopPluginService(Intent sourceIntent) {

        Bundle bundle = sourceIntent.getExtras();

        Message msg = Message.obtain(null,2,0,0);
        msg.setData(bundle);

        if(remoteMessenger == null){

            // Without a connection, stop only queues the message and does not start the remote
            // service. It reports true even though nothing has been delivered yet.
            pendingSendList.offer(msg);
            return true;
        }

        try {

            remoteMessenger.send(msg);
            return true;
        } catch (RemoteException e) {

            mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001STOP_SERVICE\u547d\u4ee4\u65f6\u9519\u8bef\uff01");

            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * 以bindService的方式启动插件Service，将会构造一条{@code Message}，并用remoteMessenger
     * 发送这条Message。参见startPlugnService中的说明。
     * 
     * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
     * @param serviceConnection
     * @param flags
     * 
     * @return
     */
    @Override
    public boolean bindPluginService(Intent sourceIntent, ServiceConnection serviceConnection, int flags) {

        // The connection is recorded before the message leaves, so the reply's connection code
        // always finds an entry.
        connectionManager.recordConnection(sourceIntent, serviceConnection);

        Bundle bundle = sourceIntent.getExtras();

        Message msg = Message.obtain(null,3,0,0);
        bundle.putString(SERVICE_CONNECTION_CODE, connectionManager.obtainServiceConnectionCode(serviceConnection));
        msg.setData(bundle);

        if(remoteMessenger == null){

            pendingSendList.offer(msg);
            // 保证连接已经Running并且可用的remoteMessenger才能发送数据
            // 此处返回前也许就已经调用连接到远端服务的回调方法
            startProcessHostService();
            // Returns true as soon as the message is queued, before the remote service is bound or
            // the plugin service exists.
            return true;
        }

        try {
            remoteMessenger.send(msg);
            return true;
        } catch (RemoteException e) {

            mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001BIND_SERVICE\u547d\u4ee4\u65f6\u9519\u8bef\uff01");
            e.printStackTrace();

        }
        
        return false;
    }

    /**
     * 以bindService的方式启动的插件Service解绑定
     * 
     * 实现同bindPluginService。
     * 
     * 但此时有可能还为初始化绑定上PProcessSrv,则对应的信使handler为null，此时只将Message放入
     * 等待队列中，在连接成功的回调中统一执行。
     * 
     * @param serviceConnection
     * @return
     */
    @Override
    public boolean unbindPluginService(ServiceConnection serviceConnection) {
    	
        // Sends one unbind message for each intent that was bound through this connection. Without
        // any recorded intents, nothing is sent and the result is false.
        List<Intent> intents = connectionManager.unrecordConnection(serviceConnection);
        if(intents == null || intents.isEmpty()){
            return false;
        }

        for(Intent itemIntent : intents){

            Message msg = Message.obtain(null,4,0,0);
            msg.setData(itemIntent.getExtras());

            if(remoteMessenger == null){

                pendingSendList.offer(msg);
                
            }else{

                try {
                    remoteMessenger.send(msg);
                } catch (RemoteException e) {

                    mLogger.e("\u5411\u8fdc\u7aefService\u53d1\u9001UNBIND_SERVICE\u547d\u4ee4\u65f6\u9519\u8bef\uff01");

                    e.printStackTrace();
                }
            }
        }
        
        // Returns true even when a send failed, and a failed unbind message is neither queued nor
        // retried.
        return true;
    }

    /**
     * 关闭HostServiceSeparateProcess，并清除等待发送的命令和记录的连接。
     * 由ServiceController.destroyServiceController()调用。
     */
    public void destroyProcessHostService() {

        Context hostContext = WidgetManager.getHostAppContext();

        // Unbinding and stopping happen whenever the remote host service was bound, even while the
        // connection is pending or after it was lost.
        if (isBound) {
        	mLogger.d("unbindService============");
            // The remote service was both started and bound. A started service keeps running after
            // unbind until stopService, so both calls are needed.
            hostContext.unbindService(serviceConnection);
            Intent stopIntent = new Intent(hostContext,HostServiceSeparateProcess.class);
            hostContext.stopService(stopIntent);
            isBound = false;
        }

        // Dropping the queued messages and connections keeps them from being sent or notified by a
        // later connection.
        pendingSendList.clear();
        connectionManager.clearConnection();
    }

    private ComponentName startProcessHostService() {

        mLogger.d("startProcessHostService>>>>>>> task>> "+ pendingSendList.size());

        Context hostContext = WidgetManager.getHostAppContext();
        Intent intent = new Intent(hostContext, HostServiceSeparateProcess.class);
        // startService keeps the remote service alive beyond the binding. bindService then
        // delivers its Messenger binder to serviceConnection asynchronously, so isBound is set
        // while the connection may still be pending.
        ComponentName componentName = hostContext.startService(intent);
        hostContext.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        isBound = true;
        return componentName;
    }

}
