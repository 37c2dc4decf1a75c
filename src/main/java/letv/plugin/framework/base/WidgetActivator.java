package letv.plugin.framework.base;

import android.os.Bundle;

/**
 * Entry point of a widget, named by the widgetActivator meta-data of its apk. A new instance is
 * made for every start and every stop.
 */
public interface WidgetActivator {

    void start(WidgetContext context) throws Exception;

    void start(WidgetContext context, Bundle params) throws Exception;

    /**
     * Called on a new instance, not the one that was started, so state kept from start to stop
     * must be static or in the context.
     */
    void stop(WidgetContext context) throws Exception;
}
