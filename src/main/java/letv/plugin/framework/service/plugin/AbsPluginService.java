/*
 * Runs a widget service inside a host service: getService makes the Service object only when first
 * needed, attaches it to the widget's context by reflection, and the host service then calls its
 * callbacks directly. Bindings are counted so the last unbind destroys the service, while
 * stopPluginService destroys it at once; memory callbacks reach it only while it exists. After a
 * destroy, the next start or bind makes a fresh instance.
 */
package letv.plugin.framework.service.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.core.WidgetManager;

/**
 * One widget service run inside a host service: the widget's Service class is made from the
 * widget's class loader on first use, attached to the widget's context, and driven through its
 * lifecycle by the host service.
 */
public abstract class AbsPluginService {

    private final String mClassName;
    private final int mWidgetId;
    private Service mService;
    /** Bindings not yet unbound. */
    private int mBindCount;

    protected AbsPluginService(String className, int widgetId) {
        mClassName = className;
        mWidgetId = widgetId;
    }

    public String getWidgetServiceClassName() {
        return mClassName;
    }

    public int getWidgetId() {
        return mWidgetId;
    }

    public ComponentName getComponentName() {
        return new ComponentName(WidgetManager.getWidget(mWidgetId).getPackageInfo().packageName, mClassName);
    }

    public void startPluginService(Intent intent, int flags, int startId) {
        getService().onStartCommand(intent, flags, startId);
    }

    public IBinder bindPluginService(Intent intent) {
        IBinder binder = getService().onBind(intent);
        mBindCount++;
        return binder;
    }

    /** The service hears onUnbind; once its last binding is gone it is destroyed. */
    public boolean unbindPluginService(Intent intent) {
        // An unbind without a live service or without an open binding is refused, so the count
        // never drops below zero.
        if (mService == null || mBindCount == 0) {
            return false;
        }
        mBindCount--;
        mService.onUnbind(intent);
        // Two binds then two unbinds: the first unbind leaves the count at 1, the second reaches 0
        // and calls onDestroy.
        if (mBindCount == 0) {
            stopPluginService();
        }
        return true;
    }

    public boolean isLastUnbind() {
        return mBindCount == 0;
    }

    public boolean stopPluginService() {
        if (mService == null) {
            return false;
        }
        mService.onDestroy();
        mService = null;
        return true;
    }

    public void lowServiceMemory() {
        if (mService != null) {
            mService.onLowMemory();
        }
    }

    public void trimServiceMemory(int level) {
        if (mService != null) {
            mService.onTrimMemory(level);
        }
    }

    private Service getService() {
        if (mService == null) {
            try {
                WidgetContext context = WidgetManager.getOrCreateWidgetContext(WidgetManager.getWidget(mWidgetId));
                Service service = (Service) context.getClassLoader().loadClass(mClassName).newInstance();
                // attachBaseContext is protected in ContextWrapper, so it is reached by
                // reflection; it gives the widget service the widget's context as its base before
                // onCreate runs.
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, context);
                service.onCreate();
                mService = service;
            } catch (Exception e) {
                // Any failure, including a class that is not a Service, becomes an unchecked
                // exception; mService is still null, so the next call tries again.
                throw new RuntimeException("AbsPluginService cannot create widget service " + mClassName, e);
            }
        }
        return mService;
    }
}
