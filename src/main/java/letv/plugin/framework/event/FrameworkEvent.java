package letv.plugin.framework.event;

/**
 * A framework event: 1 initializing, 2 prepared, 4 initialization failed, 8 unsupported, 16 a
 * widget event, which is then carried with the error that caused it, if any.
 */
public class FrameworkEvent {

    private final int mEventType;
    private final WidgetEvent mWidgetEvent;
    private final Throwable mThrowable;

    public FrameworkEvent(int eventType) {
        this(eventType, null, null);
    }

    public FrameworkEvent(int eventType, WidgetEvent widgetEvent) {
        this(eventType, widgetEvent, null);
    }

    /**
     * Nothing checks that the widget event and throwable fit the type; ExampleHost prints each
     * whenever it is non-null.
     */
    public FrameworkEvent(int eventType, WidgetEvent widgetEvent, Throwable throwable) {
        mEventType = eventType;
        mWidgetEvent = widgetEvent;
        mThrowable = throwable;
    }

    public int getEventType() {
        return mEventType;
    }

    public WidgetEvent getWidgetEvent() {
        return mWidgetEvent;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
