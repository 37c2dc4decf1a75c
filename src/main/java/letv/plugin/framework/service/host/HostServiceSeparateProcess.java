/*
 * Runs in the plugin's separate process and carries out start, stop, bind and unbind commands sent
 * from the app process as Messenger messages. CommandHandler receives each message and copies its
 * Bundle into a fresh Intent. If WidgetManager is already INITIALIZED, the matching private method
 * runs at once. Otherwise the command waits in invokeTaskQueue as an InvokeTask until the
 * framework listener sees the completion event and posts the queued tasks to the main-thread
 * handler. A register message stores the caller's reply Messenger, and bind replies need it to
 * carry the plugin service's binder back. Plugin service instances are built by
 * createPluginService as PluginServiceSeparateProcess objects and are found or created through the
 * inherited running-list helpers.
 */
package letv.plugin.framework.service.host;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import letv.plugin.framework.core.WidgetManager;
import letv.plugin.framework.event.FrameworkEvent;
import letv.plugin.framework.listener.FrameworkEventListener;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.service.plugin.AbsPluginService;
import letv.plugin.framework.service.plugin.PluginServiceSeparateProcess;

/**
 * 运行在支持独立进程的Plugin的Service所在进程中。
 * 
 * 其主要功能之一是作为与HostService进程通信的宿主。为了保持问题的简洁性，
 * 其功能仅限于与HostService通信，与HostService通信的功能还需要继续抽取或
 * 提炼。
 * 
 * 进程通信原则是，一个进程只需要保持和其子进程的通信，而不需要与其余进程
 * 进行通信。也就是说，HostServiceSeparateProcess只需要与其子进程
 * PluginServiceSeparateProcess通信即可，而无需像HostService那样与所有的
 * 子进程通信。
 */
public class HostServiceSeparateProcess extends AbsHostService {

	private final Logger mLogger = new Logger("HostServiceSeparateProcess");

	/**
	 * 与WidgetManager的初始化过程同步的Handler
	 */
	private final Handler mainThreadHandler = new Handler();
	/**
	 * 在Framework没有初始化完成的情况下，保存start、stop、bind、unbind四种请求
	 */
	private final ConcurrentLinkedQueue<Runnable> invokeTaskQueue = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * 与HostServiceSeparateProcessController进行通信的信使
	 */
	private final Messenger serviceMessenger = new Messenger(
			new CommandHandler());

	/**
	 * 与HostServiceSeparateProcessController进行通信的信使
	 */
	private Messenger clientMessenger;

	/**
	 * 处理从主进程通过HostServiceSeparateProcessController发送过来的信息。
	 */
	private class CommandHandler extends Handler {

		/**
		 * The handler is created without a Looper argument while the service is being constructed,
		 * which for a Service happens on the main thread. So commands run one at a time on the
		 * same thread as the tasks posted to mainThreadHandler, and direct and queued commands
		 * never interleave.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// start service
			case 1:

				handleStartService(msg.getData());

				break;
			// stop service
			case 2:

				handleStopService(msg.getData());

				break;
			// bind service
			case 3:
				mLogger.d("bind command-===============");
				handleBindService(msg.getData());

				break;
			// unbind service
			case 4:
				mLogger.d("unbind command-===============");
				handleUnBindService(msg.getData());

				break;
			// 客户端注册命令
			case 100:

				mLogger.d("register=================");
				// The app-side controller sends this message before any queued command. Messages
				// from one sender are handled in order, so clientMessenger is set before the first
				// bind arrives. Until then, bindPluginProcessService returns false.
				clientMessenger = msg.replyTo;
				break;

			default:
				// Any other code falls through to Handler's default handleMessage, which does
				// nothing.
				super.handleMessage(msg);
			}
		}

	}

    /**
     * Framework初始化的监听器，监听framework的初始化完成
     */
    private final FrameworkEventListener pluginFrameworkEventListener = new FrameworkEventListener() {

        @Override
        public void onFrameworkEvent(FrameworkEvent frameworkEvent) {
            // 初始化完成
            if(frameworkEvent.getEventType() == 2){
                // 框架初始化完成后，取出等待列表的命令任务执行
                mLogger.d("\u4e3aService\u521d\u59cb\u5316\u6210\u529f");
                // Drains in arrival order. Each task is posted rather than run, so it executes on
                // the main thread after this callback returns. Commands that arrive once the state
                // is INITIALIZED skip the queue and run directly.
                while(!invokeTaskQueue.isEmpty()){
                    Runnable task = invokeTaskQueue.poll();
                    mainThreadHandler.post(task);
                }
            }else if(frameworkEvent.getEventType() == 8
                    || frameworkEvent.getEventType() == 4){
                // 框架初始化失败
                mLogger.d("\u4e3aService\u521d\u59cb\u5316\u5931\u8d25");
            }
        }
    };

    /**
     * 针对于框架未初始化完成情况，只缓存Intent参数以及执行的命令
     */
    private class InvokeTask implements Runnable {

        private final Intent intent;

        private final int command;

        /**
         * @param intent
         *            插件Service启动参数，包括Service类名、PluginId
         * @param command
         */
        public InvokeTask(Intent intent, int command) {
            this.intent = intent;
            this.command = command;
        }

        @Override
        public void run() {

            // The command codes match CommandHandler's message codes. A code outside 1 to 4 does
            // nothing, and the boolean results of stop, bind and unbind are discarded here.
            switch (this.command) {
            // start service
            case 1:

                startPluginProcessService(intent);

                break;
            // stop service
            case 2:

                stopPluginProcessService(intent);

                break;
            // bind service
            case 3:

                bindPluginProcessService(intent);

                break;
            // unbind service
            case 4:

                unbindPluginProcessService(intent);

            }
        }
    }

    /*=======================================================
     * ==========以下为HostService相应的生命周期及代码逻辑=========
	 * =======================================================
	 */

    @Override
    public void onCreate() {
        super.onCreate();
        mLogger.d("Host Process Service onCreate>>>> "
                + Thread.currentThread().getName());
        // The listener is registered before the reinit call, so a completion or failure event
        // raised during that call still reaches it.
        WidgetManager.addFrameworkEventListener(pluginFrameworkEventListener);
        /** 在插件进程中重新初始化Framework */
        WidgetManager.reinitForNewProcess(getApplicationContext());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.d(">>>>>>>>>>>>>>onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed. The value
        // returned by super.onStartCommand is not used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
    	mLogger.d("============onBind");
        // Every client that binds gets the binder of the same Messenger, so all their messages
        // reach the single CommandHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener and clearing the queue stops commands received before
        // initialization from being replayed by a later completion event.
        WidgetManager.removeFrameworkEventListener(pluginFrameworkEventListener);
        invokeTaskQueue.clear();
    }

    @Override
    public AbsPluginService createPluginService(Intent intent) {
    	// The class name, widget id and plugin path all come from the intent's extras, which each
    	// handle method copied from the incoming message Bundle.
    	String serviceClassName = getWidgetServiceClassName(intent);
    	int widgetId = getWidgetId(intent);
    	String widgetLocation = getWidgetPath(intent);
    	return new PluginServiceSeparateProcess(serviceClassName, widgetId,
    			widgetLocation, this);
    }

	/**
	 * 响应客户端startService()
	 * 
	 * @param data
	 */
	private void handleStartService(Bundle data) {
		mLogger.d("on process start===========+>> ");
		Intent sourceIntent = new Intent();
		// The Intent carries only the message extras and no action or component, and those extras
		// are all the later lookups read.
		sourceIntent.putExtras(data);
        if(WidgetManager.getCurrentState() == WidgetManager.WidgetManagerState.INITIALIZED){
            // 框架初始化完成，则直接执行命令
        	startPluginProcessService(sourceIntent);
        }else{
            // framework没有初始化完成，则放入等待队列中，当初始化完成后，再执行队列中的命令
            invokeTaskQueue.offer(new InvokeTask(sourceIntent, 1));
        }
		
	}

	/**
	 * 响应客户端stopService()
	 * 
	 * @param data
	 */
	private void handleStopService(Bundle data) {
		Intent sourceIntent = new Intent();
		sourceIntent.putExtras(data);
        if(WidgetManager.getCurrentState() == WidgetManager.WidgetManagerState.INITIALIZED){
            // 框架初始化完成，则直接执行命令
        	stopPluginProcessService(sourceIntent);
        }else{
            // framework没有初始化完成，则放入等待队列中，当初始化完成后，再执行队列中的命令
            invokeTaskQueue.offer(new InvokeTask(sourceIntent, 2));
        }
	}

	/**
	 * 响应客户端bindService()
	 * 
	 * @param data
	 */
	private void handleBindService(Bundle data) {

		Intent sourceIntent = new Intent();
		sourceIntent.putExtras(data);
		if (WidgetManager.getCurrentState() == WidgetManager.WidgetManagerState.INITIALIZED) {
			// 框架初始化完成，则直接执行命令
			bindPluginProcessService(sourceIntent);
		} else {
			// framework没有初始化完成，则放入等待队列中，当初始化完成后，再执行队列中的命令
			invokeTaskQueue.offer(new InvokeTask(sourceIntent, 3));
		}
	}
	
	
	/**
	 * 相应unbindService()
	 * @param data
	 */
	private void handleUnBindService(Bundle data) {
		
		Intent sourceIntent = new Intent();
		sourceIntent.putExtras(data);
		if (WidgetManager.getCurrentState() == WidgetManager.WidgetManagerState.INITIALIZED) {
			// 框架初始化完成，则直接执行命令
			unbindPluginProcessService(sourceIntent);
		} else {
			// framework没有初始化完成，则放入等待队列中，当初始化完成后，再执行队列中的命令
			invokeTaskQueue.offer(new InvokeTask(sourceIntent, 4));
		}
	}

	private void startPluginProcessService(Intent intent) {
		if (intent == null) {
			return;
		}

		AbsPluginService ps = getRunningServiceOrCreate(intent);
		if (ps == null) {
			return;
		}
		// Flags are 0, and the start id is a random value from 0 to 19 inclusive.
		ps.startPluginService(intent, 0, new Random().nextInt(20));
	}

	private boolean bindPluginProcessService(Intent intent) {
		// The binder can only reach the app process through the registered reply Messenger.
		// Without it, the method returns false before any plugin service is looked up or bound.
		if (intent == null || clientMessenger == null) {
			return false;
		}

		AbsPluginService ps = getRunningServiceOrCreate(intent);
		if (ps == null) {
			return false;
		}
		IBinder binder = ps.bindPluginService(intent);
		// The reply carries the bind's extras, with the connection code, and the service's binder,
		// so the app process can hand the binder to the recorded connection.
		Bundle reply = new Bundle(intent.getExtras());
		reply.putIBinder("plugin_service_binder", binder);
		// Code 3 is the only one that the app side's ResultHandler acts on.
		Message msg = Message.obtain(null, 3);
		msg.setData(reply);
		try {
			clientMessenger.send(msg);
			return true;
		} catch (RemoteException e) {
			// If the reply cannot be sent, the plugin service stays bound here, but the app-side
			// connection never receives a binder for this bind.
			mLogger.e("bind reply failed");
			e.printStackTrace();
		}
		return false;
	}

	private boolean unbindPluginProcessService(Intent intent){
		
		if (intent == null) {
			return false;
		}

		// Unbind only looks up an already running service and never creates one, so an unbind for
		// an unknown service returns false.
		AbsPluginService ps = getServiceFromRunningList(intent);
		if (ps == null) {
			return false;
		}

		boolean isSucceed = ps.unbindPluginService(intent);
		// The entry is dropped only once the last binding is gone, so a service that still has
		// other bindings stays in the running list.
		if(ps.isLastUnbind()){
			mLogger.d(">>>>>>>>> is last unbind!!!!!!!!!!");
			// 最后一个UnBind了，则移除对应的PluginService和Intent间的引用关系
			removeServiceFromRunningList(intent);
		}
		
		return isSucceed;

	}
	
	
	private boolean stopPluginProcessService(Intent intent) {

		if (intent == null) {
			return false;
		}

		// The entry is removed before stopping, so it leaves the running list even when
		// stopPluginService returns false.
		AbsPluginService ps = removeServiceFromRunningList(intent);
		if (ps == null) {
			return false;
		}
		if (ps.stopPluginService()) {
			return true;
		}
		return false;
	}

}
