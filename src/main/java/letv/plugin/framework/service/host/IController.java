package letv.plugin.framework.service.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * 用于将PluginService的启动方式抽象成统一接口，包括隐式启动和非隐式启动。
 * 
 * 隐式启动（非隐式启动）：当其Service运行于支持独立进程的Plugin中，并且在其App所在进程中启动。
 * 
 * 下面称运行于支持独立进程的Plugin的称为“特殊Service”，反之“普通Service”。
 */
public interface IController {
        /**
         * 以startService的方式启动插件Service
         * 
         * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
         */
        public ComponentName startPluginService(Intent sourceIntent);

        /**
         * 以stopService的方式停止插件Service，相应的，startService方式添加的相关参数将被移除
         * 
         * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
         * @return
         */
        public boolean stopPluginService(Intent sourceIntent);
        
        /**
         * 以bindService的方式启动插件Service
         * 
         * @param sourceIntent 插件Service启动参数，包括Service类名、PluginId
         * @param serviceConnection
         * @param flags
         */
        public boolean bindPluginService(Intent sourceIntent,
                        ServiceConnection serviceConnection, int flags);

        /**
         * 以bindService的方式启动的插件Service解绑定
         * 
         * @param serviceConnection
         * @return
         */
        public boolean unbindPluginService(ServiceConnection serviceConnection);
}
