/*
 * Called with framework events; the example waits for type 2, prepared.
 */
package letv.plugin.framework.listener;

import letv.plugin.framework.event.FrameworkEvent;

public interface FrameworkEventListener {

    void onFrameworkEvent(FrameworkEvent event);
}
