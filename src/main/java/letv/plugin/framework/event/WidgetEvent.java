package letv.plugin.framework.event;

import letv.plugin.framework.base.Widget;

/**
 * A widget event: 256 starting, 512 start failed, 1024 started, 16384 stopping, 32768 stop
 * failed, 65536 stopped.
 */
public class WidgetEvent {

    private final int mEventType;
    private final Widget mWidget;

    /**
     * Types are single bits from 256 up, so they never overlap FrameworkEvent's 1 to 16.
     */
    public WidgetEvent(int eventType, Widget widget) {
        mEventType = eventType;
        mWidget = widget;
    }

    public int getEventType() {
        return mEventType;
    }

    public Widget getWidget() {
        return mWidget;
    }
}
