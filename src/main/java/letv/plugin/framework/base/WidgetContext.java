package letv.plugin.framework.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.LayoutInflater;

/**
 * The context a widget runs in: its own class loader and resources over the host's context. What
 * a subclass does not override reaches the host context.
 */
public abstract class WidgetContext extends ContextWrapper {

    public Widget mWidget;

    public WidgetContext(Context base) {
        super(base);
    }

    /**
     * The same loader as getClassLoader. DefaultWrapperActivity and AbsPluginService load widget
     * classes through getClassLoader.
     */
    public ClassLoader getPluginClassLoader() {
        return getClassLoader();
    }

    /** The host context this widget context is nested in. */
    public abstract Context getNestedAppContext();

    public abstract int getWidgetId();

    public abstract LayoutInflater getLayoutInflater();

    /** True when the class is one of this widget's activities. */
    public abstract boolean parseWidgetActivity(String className);

    /** True when the class is not one of this widget's services. */
    public abstract boolean isNotWidgetService(String className);

    public abstract void startWidgetActivity(Intent intent);

    public abstract ComponentName startWidgetService(Intent intent);

    public abstract boolean stopWidgetService(Intent intent);

    public abstract boolean bindWidgetService(Intent service, ServiceConnection conn, int flags);

    public abstract void unbindWidgetService(ServiceConnection conn);
}
