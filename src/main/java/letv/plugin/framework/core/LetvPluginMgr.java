package letv.plugin.framework.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetContext;

/**
 * Runs widget activities in the host: an intent for a widget activity becomes one for the
 * host-declared DefaultWrapperActivity, naming the widget activity and its apk in the extras.
 */
public final class LetvPluginMgr {

    public static final String EXTRA_ACTIVITY_CLASSNAME = "letv.plugin.framework.extra.ACTIVITY_CLASSNAME";
    public static final String EXTRA_ACTIVITY_APK = "letv.plugin.framework.extra.ACTIVITY_APK";

    private LetvPluginMgr() {
    }

    /**
     * The host-declared activity that runs a widget activity: the class named in the extras is
     * loaded from that widget's class loader and made through WidgetInstrumentation with the
     * widget's context, so it uses the widget's resources; its window is shown here, and it
     * follows this activity's lifecycle.
     */
    public static class DefaultWrapperActivity extends Activity {

        private WidgetInstrumentation mInstrumentation;
        private Activity mWidgetActivity;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            String className = intent.getStringExtra(EXTRA_ACTIVITY_CLASSNAME);
            // getWidget throws IllegalStateException when no installed widget has the apk path
            // given in EXTRA_ACTIVITY_APK, so onCreate fails.
            WidgetContext widgetContext = WidgetManager.getOrCreateWidgetContext(
                    getWidget(intent.getStringExtra(EXTRA_ACTIVITY_APK)));
            mInstrumentation = new WidgetInstrumentation(
                    ActivityThread.currentActivityThread().getInstrumentation(), widgetContext);
            // Filled from the widget context, so the widget activity sees the widget's package and
            // application info, not the host's.
            ActivityInfo info = new ActivityInfo();
            info.packageName = widgetContext.getPackageName();
            info.name = className;
            info.applicationInfo = widgetContext.getApplicationInfo();
            try {
                // The copied intent keeps the extras but names the widget class, so the widget
                // activity's getIntent points at itself. The wrapper is passed as its parent.
                mWidgetActivity = mInstrumentation.newActivity(widgetContext.getClassLoader().loadClass(className),
                        widgetContext, null, getApplication(),
                        new Intent(intent).setClassName(info.packageName, className), info, getTitle(), this,
                        className, null);
            } catch (Exception e) {
                // Any failure, such as ClassNotFoundException for a missing class, ends onCreate
                // with a RuntimeException.
                throw new RuntimeException("DefaultWrapperActivity cannot make widget activity " + className, e);
            }
            // Must come before setContentView below: the widget's onCreate fills the decor view
            // that is then shown here.
            mInstrumentation.callActivityOnCreate(mWidgetActivity, savedInstanceState);
            setContentView(mWidgetActivity.getWindow().getDecorView());
        }

        @Override
        protected void onStart() {
            super.onStart();
            mInstrumentation.callActivityOnStart(mWidgetActivity);
        }

        @Override
        protected void onResume() {
            super.onResume();
            mInstrumentation.callActivityOnResume(mWidgetActivity);
        }

        @Override
        protected void onPause() {
            // On the way down the widget activity goes first, then the wrapper. On the way up the
            // order is reversed, so the widget always runs inside a live wrapper.
            mInstrumentation.callActivityOnPause(mWidgetActivity);
            super.onPause();
        }

        @Override
        protected void onStop() {
            mInstrumentation.callActivityOnStop(mWidgetActivity);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            mInstrumentation.callActivityOnDestroy(mWidgetActivity);
            super.onDestroy();
        }

        private static Widget getWidget(String location) {
            for (Widget widget : WidgetManager.getInstalledWidgets()) {
                // A null extra matches no widget and ends in the IllegalStateException below.
                if (widget.getLocation().equals(location)) {
                    return widget;
                }
            }
            throw new IllegalStateException("DefaultWrapperActivity: no widget installed at " + location);
        }
    }
}
