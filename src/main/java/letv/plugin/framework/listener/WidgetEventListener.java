/*
 * Called with one widget's events, such as starting, started or stopped.
 */
package letv.plugin.framework.listener;

import letv.plugin.framework.event.WidgetEvent;

public interface WidgetEventListener {

    void onWidgetEvent(WidgetEvent event);
}
