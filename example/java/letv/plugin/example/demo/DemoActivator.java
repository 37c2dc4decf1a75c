package letv.plugin.example.demo;

import android.os.Bundle;

import letv.plugin.framework.base.WidgetActivator;
import letv.plugin.framework.base.WidgetContext;

/** The demo widget's entry point: it says a string from its own apk's resources. */
public class DemoActivator implements WidgetActivator {

    /** The context of the last start, for the example and the tests to look at. */
    public static WidgetContext sStartedContext;

    @Override
    public void start(WidgetContext context) {
        // Both start forms share one path, with params null.
        start(context, null);
    }

    @Override
    public void start(WidgetContext context, Bundle params) {
        // Static because a new activator instance is made for each start and stop, so stop cannot
        // see fields set by start.
        sStartedContext = context;
        // getIdentifier returns 0 when the apk has no "hello" string, and getString(0) then throws
        // Resources.NotFoundException.
        int hello = context.getResources().getIdentifier("hello", "string", context.getPackageName());
        System.out.println("DemoActivator.start in " + context.getPackageName() + " ("
                + context.getClassLoader().getClass().getSimpleName() + "): "
                + context.getResources().getString(hello));
    }

    @Override
    public void stop(WidgetContext context) {
        sStartedContext = null;
        System.out.println("DemoActivator.stop in " + context.getPackageName());
    }
}
