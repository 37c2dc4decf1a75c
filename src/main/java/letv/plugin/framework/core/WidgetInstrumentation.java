/*
 * Wraps the process's Instrumentation for one widget. It answers getTargetContext with the widget
 * context and rewrites the intent handed to each new activity so that it targets the wrapper
 * activity, with the widget class name and apk path as extras. Most other calls pass to mBase, the
 * wrapped instance: public methods are called directly and the rest by reflection, so this object
 * keeps no instrumentation state of its own. Among the reflective forwarders, only runOnMainSync
 * and the activity create and resume calls let a failure reach the caller.
 */
package letv.plugin.framework.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import letv.plugin.framework.base.WidgetContext;

public class WidgetInstrumentation extends Instrumentation {

    /**
     * The wrapped instrumentation; every forwarded call runs on it, never on this object's own
     * inherited state.
     */
    private Instrumentation mBase;
    /**
     * Returned as the target context and used to build wrapper intents, supplying the plugin class
     * loader and the widget's apk location.
     */
    private WidgetContext mWidgetContext;

    public WidgetInstrumentation(Instrumentation base, WidgetContext widgetContext) {
        mBase = base;
        mWidgetContext = widgetContext;
    }

    @Override
    public Context getTargetContext() {
        // Widget code asking for the target context gets the widget context instead of the one the
        // base would return.
        return mWidgetContext;
    }

    // Redirects a widget activity intent to the wrapper activity, carrying the real class name and apk path.
    private Intent getModifiedIntent(Intent intent) {
        Intent destIntent = new Intent();
        destIntent.setClass(mWidgetContext, LetvPluginMgr.DefaultWrapperActivity.class);
        destIntent.setAction(intent.getAction());
        // setDataAndType is used because setData and setType each clear the other; setting them
        // one after the other would lose one of the two.
        destIntent.setDataAndType(intent.getData(), intent.getType());
        // Flags are copied as a whole, replacing whatever destIntent had.
        destIntent.setFlags(intent.getFlags());
        if (intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                destIntent.addCategory(category);
            }
        }
        // The source intent must name a component; with none, getComponent returns null and this
        // line throws NullPointerException.
        destIntent.putExtra(LetvPluginMgr.EXTRA_ACTIVITY_CLASSNAME, intent.getComponent()
                .getClassName());
        destIntent.putExtra(LetvPluginMgr.EXTRA_ACTIVITY_APK, mWidgetContext.mWidget.getLocation());
        // Setting the plugin class loader before putExtras lets extras whose classes live in the
        // widget apk be unparcelled while they are copied.
        intent.setExtrasClassLoader(mWidgetContext.getPluginClassLoader());
        // putExtras copies the source's whole extras bundle after the two framework extras, so a
        // source extra with the same key would overwrite them.
        destIntent.putExtras(intent);
        return destIntent;
    }

    @SuppressWarnings("unused")
    public void start() {
        try {
            // Every reflective forwarder follows this pattern. It looks up the method on
            // Instrumentation itself, invokes it on mBase, and swallows any failure. A failed call
            // does nothing, and a method with a return value then returns null, false or its
            // default. runOnMainSync and the activity create and resume calls rethrow the cause
            // instead.
            Method m = Instrumentation.class.getDeclaredMethod("start", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the instrumentation's own onStart, not an activity's.
     */
    @SuppressWarnings("unused")
    public void onStart() {
        try {
            // getDeclaredMethod looks only at methods declared on Instrumentation itself, so a
            // name that exists only elsewhere or with other parameter types fails lookup and the
            // call does nothing.
            Method m = Instrumentation.class.getDeclaredMethod("onStart", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * Returns false both when the base answers false and when the reflective call fails; callers
     * cannot tell the two apart.
     */
    public boolean onException(Object obj, Throwable e) {
        Method m;
        boolean result = false;
        try {
            m = Instrumentation.class.getDeclaredMethod("onException", new Class[] { Object.class,
                    Throwable.class });
            m.setAccessible(true);
            Object objIn[] = { obj, e };
            // invoke returns the result boxed, and the cast unboxes it to boolean.
            result = (Boolean) m.invoke(mBase, objIn);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * resultCode is boxed for invoke; the lookup uses int.class, and invoke unboxes the Integer
     * back to int to match the parameter.
     */
    public void sendStatus(int resultCode, Bundle results) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendStatus", new Class[] {
                    int.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(resultCode), results };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Same boxing as sendStatus; a failed lookup means the finish request is dropped with no
     * error.
     */
    public void finish(int resultCode, Bundle results) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("finish", new Class[] { int.class,
                    Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(resultCode), results };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * The empty parameter array means only the no-argument overload can match.
     */
    public void setAutomaticPerformanceSnapshots() {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("setAutomaticPerformanceSnapshots",
                    new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * Start and end of a snapshot are forwarded independently, so one may succeed while the other
     * fails silently.
     */
    public void startPerformanceSnapshot() {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("startPerformanceSnapshot", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    public void endPerformanceSnapshot() {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("endPerformanceSnapshot", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the instrumentation's own onDestroy, not an activity's.
     */
    @SuppressWarnings("unused")
    public void onDestroy() {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("onDestroy", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * Unlike getTargetContext this asks the base, so it yields the base's own context; it returns
     * null when the lookup or the call fails.
     */
    public Context getContext() {
        Context context = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("getContext", new Class[] {});
            m.setAccessible(true);
            context = (Context) m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
        return context;
    }

    /**
     * Null when reflection fails, so callers must allow for a missing component name.
     */
    public ComponentName getComponentName() {
        ComponentName componentname = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("getComponentName", new Class[] {});
            m.setAccessible(true);
            componentname = (ComponentName) m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
        return componentname;
    }

    /**
     * Public methods like this one call mBase directly, so any exception they raise reaches the
     * caller unchanged.
     */
    public boolean isProfiling() {
        return mBase.isProfiling();
    }

    /**
     * Profiling start and stop go straight to the base in the same way.
     */
    public void startProfiling() {
        mBase.startProfiling();
    }

    public void stopProfiling() {
        mBase.stopProfiling();
    }

    public void setInTouchMode(boolean inTouch) {
        mBase.setInTouchMode(inTouch);
    }

    /**
     * recipient is only handed to the base; if reflection fails it is never run.
     */
    public void waitForIdle(Runnable recipient) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("waitForIdle", new Class[] { Runnable.class });
            m.setAccessible(true);
            Object objIn[] = { recipient };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * A failed lookup returns at once instead of waiting for the base to go idle.
     */
    public void waitForIdleSync() {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("waitForIdleSync", new Class[] {});
            m.setAccessible(true);
            m.invoke(mBase, new Object[] {});
        } catch (Exception e) {
        }
    }

    /**
     * This rethrows: an InvocationTargetException is unwrapped so the caller sees the runnable's
     * own exception wrapped once in a RuntimeException, while lookup errors are wrapped as they
     * are.
     */
    public void runOnMainSync(Runnable runner) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("runOnMainSync", new Class[] { Runnable.class });
            m.setAccessible(true);
            Object objIn[] = { runner };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
            throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    /**
     * The intent reaches the base unchanged; a failed reflective call returns null instead of an
     * activity.
     */
    public Activity startActivitySync(Intent intent) {
        Activity activity = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("startActivitySync", new Class[] { Intent.class });
            m.setAccessible(true);
            Object objIn[] = { intent };
            activity = (Activity) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return activity;
    }

    /**
     * The three addMonitor overloads are resolved by their exact parameter lists; this one
     * registers an existing monitor and returns nothing.
     */
    public void addMonitor(ActivityMonitor monitor) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("addMonitor", new Class[] { ActivityMonitor.class });
            m.setAccessible(true);
            Object objIn[] = { monitor };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the monitor the base creates, or null when reflection fails; block is boxed with
     * Boolean.valueOf for invoke.
     */
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result,
            boolean block) {
        ActivityMonitor activitymonitor = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("addMonitor", new Class[] {
                    IntentFilter.class, ActivityResult.class, boolean.class });
            m.setAccessible(true);
            Object objIn[] = { filter, result, Boolean.valueOf(block) };
            activitymonitor = (ActivityMonitor) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return activitymonitor;
    }

    /**
     * Same as the IntentFilter overload, with the activity class name as the match key.
     */
    public ActivityMonitor addMonitor(String cls, ActivityResult result,
            boolean block) {
        ActivityMonitor activitymonitor = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("addMonitor", new Class[] {
                    String.class, ActivityResult.class, boolean.class });
            m.setAccessible(true);
            Object objIn[] = { cls, result, Boolean.valueOf(block) };
            activitymonitor = (ActivityMonitor) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return activitymonitor;
    }

    /**
     * False on any reflection failure, the same answer as a monitor with fewer than minHits hits.
     */
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        boolean result = false;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("checkMonitorHit", new Class[] {
                    ActivityMonitor.class, int.class });
            m.setAccessible(true);
            Object objIn[] = { monitor, Integer.valueOf(minHits) };
            result = (Boolean) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * When reflection fails this returns null immediately instead of waiting.
     */
    public Activity waitForMonitor(ActivityMonitor monitor) {
        Activity activity = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("waitForMonitor", new Class[] { ActivityMonitor.class });
            m.setAccessible(true);
            Object objIn[] = { monitor };
            activity = (Activity) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return activity;
    }

    /**
     * timeOut is boxed as a Long and matched against long.class in the lookup.
     */
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        Activity activity = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("waitForMonitorWithTimeout", new Class[] {
                    ActivityMonitor.class, long.class });
            m.setAccessible(true);
            Object objIn[] = { monitor, Long.valueOf(timeOut) };
            activity = (Activity) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return activity;
    }

    /**
     * If the call fails, the monitor stays registered on the base.
     */
    public void removeMonitor(ActivityMonitor monitor) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("removeMonitor", new Class[] { ActivityMonitor.class });
            m.setAccessible(true);
            Object objIn[] = { monitor };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * id and flag are boxed in that order to match the (Activity, int, int) lookup; false on
     * failure. The context-menu variant below follows the same pattern.
     */
    public boolean invokeMenuActionSync(Activity targetActivity, int id,
            int flag) {
        boolean result = false;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("invokeMenuActionSync", new Class[] {
                    Activity.class, int.class, int.class });
            m.setAccessible(true);
            Object objIn[] = { targetActivity, Integer.valueOf(id), Integer.valueOf(flag) };
            result = (Boolean) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    public boolean invokeContextMenuAction(Activity targetActivity, int id,
            int flag) {
        boolean result = false;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("invokeContextMenuAction", new Class[] {
                    Activity.class, int.class, int.class });
            m.setAccessible(true);
            Object objIn[] = { targetActivity, Integer.valueOf(id), Integer.valueOf(flag) };
            result = (Boolean) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Each send*Sync forwarder drops its input when reflection fails, so no text, key or pointer
     * event reaches the base and no error is raised.
     */
    public void sendStringSync(String text) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendStringSync", new Class[] { String.class });
            m.setAccessible(true);
            Object objIn[] = { text };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void sendKeySync(KeyEvent event) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendKeySync", new Class[] { KeyEvent.class });
            m.setAccessible(true);
            Object objIn[] = { event };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * key is boxed for invoke and unboxed back to int for the base's parameter; sendCharacterSync
     * below does the same.
     */
    public void sendKeyDownUpSync(int key) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendKeyDownUpSync", new Class[] { int.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(key) };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void sendCharacterSync(int keyCode) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendCharacterSync", new Class[] { int.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(keyCode) };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Pointer and trackball events are passed to the base as the same MotionEvent objects.
     */
    public void sendPointerSync(MotionEvent event) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendPointerSync", new Class[] { MotionEvent.class });
            m.setAccessible(true);
            Object objIn[] = { event };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void sendTrackballEventSync(MotionEvent event) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("sendTrackballEventSync", new Class[] { MotionEvent.class });
            m.setAccessible(true);
            Object objIn[] = { event };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Only the intent is rewritten; class, context, token, application and the remaining arguments
     * go to the base unchanged.
     */
    public Activity newActivity(Class<?> clazz, Context context,
            IBinder token, android.app.Application application, Intent intent,
            ActivityInfo info, CharSequence title, Activity parent,
            String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        return mBase.newActivity(clazz, context, token, application,
                getModifiedIntent(intent), info, title, parent, id, lastNonConfigurationInstance);
    }

    /**
     * The class loader and class name pass through as given; only the intent is replaced with the
     * wrapper intent.
     */
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws
            InstantiationException,
            IllegalAccessException, ClassNotFoundException {

        return mBase.newActivity(cl, className, getModifiedIntent(intent));
    }

    /**
     * Applications are created by the base with no intent rewriting.
     */
    public Application newApplication(ClassLoader cl, String className,
            Context context) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        return mBase.newApplication(cl, className, context);
    }

    /**
     * Rethrows like runOnMainSync, so an exception from the activity's creation reaches the
     * caller, unwrapped from InvocationTargetException.
     */
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnCreate", new Class[] {
                    Activity.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { activity, icicle };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
            throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    /**
     * Failures are swallowed here, so a destroy that throws is not reported.
     */
    public void callActivityOnDestroy(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnDestroy", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * This is the instrumentation's own onCreate with its arguments bundle, not an activity's
     * onCreate.
     */
    public void onCreate(Bundle arguments) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("onCreate", new Class[] { Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { arguments };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Save and restore of instance state are forwarded separately; a swallowed failure in either
     * goes unreported.
     */
    public void callActivityOnRestoreInstanceState(Activity activity,
            Bundle savedInstanceState) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnRestoreInstanceState", new Class[] {
                    Activity.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { activity, savedInstanceState };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike create, a failure in post-create is swallowed and the caller carries on.
     */
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstance) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnPostCreate", new Class[] {
                    Activity.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { activity, savedInstance };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * The new intent reaches the activity unchanged; only newActivity rewrites intents.
     */
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnNewIntent", new Class[] {
                    Activity.class, Intent.class });
            m.setAccessible(true);
            Object objIn[] = { activity, intent };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Start, restart, pause, user-leaving and stop all follow the swallow-on-failure pattern; only
     * resume below rethrows.
     */
    public void callActivityOnStart(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnStart", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void callActivityOnRestart(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnRestart", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Rethrows for the same reason as callActivityOnCreate, unwrapping the activity's own
     * exception.
     */
    public void callActivityOnResume(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnResume", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
            throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    public void callActivityOnSaveInstanceState(Activity activity,
            Bundle outState) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnSaveInstanceState", new Class[] {
                    Activity.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { activity, outState };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }

    }

    public void callActivityOnPause(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnPause", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void callActivityOnUserLeaving(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnUserLeaving", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    public void callActivityOnStop(Activity activity) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("callActivityOnStop", new Class[] { Activity.class });
            m.setAccessible(true);
            Object objIn[] = { activity };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Calls onCreate on the application directly rather than through mBase.
     */
    public void callApplicationOnCreate(Application app) {
        app.onCreate();
    }

    /**
     * Allocation counting and the count bundles come straight from the base.
     */
    public void startAllocCounting() {
        mBase.startAllocCounting();
    }

    public void stopAllocCounting() {
        mBase.stopAllocCounting();
    }

    public Bundle getAllocCounts() {
        return mBase.getAllocCounts();
    }

    public Bundle getBinderCounts() {
        return mBase.getBinderCounts();
    }

    /**
     * getUiAutomation exists only on newer API levels; the lint suppression allows declaring it
     * without an override check at the minimum level.
     */
    @SuppressLint("Override")
    public UiAutomation getUiAutomation() {
        return mBase.getUiAutomation();
    }

    public void execStartActivities(Context who, IBinder contextThread,
            IBinder token, Activity target, Intent[] intents, Bundle options) {
        // The exec* and mouse-input methods are not public SDK API. Those the platform declares
        // pass straight to mBase, the others go by reflection; none rewrites the intent.
        mBase.execStartActivities(who, contextThread, token, target, intents, options);
    }

    public int execStartActivitiesAsUser(Context who, IBinder contextThread,
            IBinder token, Activity target, Intent[] intents, Bundle options,
            int userId) {
        // The base's int result is returned unchanged.
        return mBase.execStartActivitiesAsUser(who, contextThread, token, target, intents, options, userId);
    }

    public ActivityResult execStartActivity(Context who,
            IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        return mBase.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /**
     * The UserHandle overload is reached by reflection; a failed lookup yields a null
     * ActivityResult.
     */
    public ActivityResult execStartActivity(Context who,
            IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options, UserHandle user) {
        ActivityResult result = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("execStartActivity", new Class[] {
                    Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class, UserHandle.class });
            m.setAccessible(true);
            Object objIn[] = { who, contextThread, token, target, intent, Integer.valueOf(requestCode), options, user };
            result = (ActivityResult) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The Fragment overloads differ from the Activity ones only in the target's type in the
     * lookup, so each needs its own exact parameter list; null on failure.
     */
    public ActivityResult execStartActivity(Context who,
            IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode, Bundle options) {
        ActivityResult result = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("execStartActivity", new Class[] {
                    Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class, Bundle.class });
            m.setAccessible(true);
            Object objIn[] = { who, contextThread, token, target, intent, Integer.valueOf(requestCode), options };
            result = (ActivityResult) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    public ActivityResult execStartActivity(Context who,
            IBinder contextThread, IBinder token, Fragment target,
            Intent intent, int requestCode) {
        ActivityResult result = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("execStartActivity", new Class[] {
                    Context.class, IBinder.class, IBinder.class, Fragment.class, Intent.class, int.class });
            m.setAccessible(true);
            Object objIn[] = { who, contextThread, token, target, intent, Integer.valueOf(requestCode) };
            result = (ActivityResult) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Overload without options; it returns null when reflection fails.
     */
    public ActivityResult execStartActivity(Context who,
            IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode) {
        ActivityResult result = null;
        try {
            Method m = Instrumentation.class.getDeclaredMethod("execStartActivity", new Class[] {
                    Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class });
            m.setAccessible(true);
            Object objIn[] = { who, contextThread, token, target, intent, Integer.valueOf(requestCode) };
            result = (ActivityResult) m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Looked up by name with one int parameter; where Instrumentation does not declare it,
     * getDeclaredMethod throws and the value is ignored.
     */
    public void enableMouseInput(int value) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("enableMouseInput", new Class[] {
                    int.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(value) };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup as enableMouseInput under a different method name.
     */
    public void switchMouseInput(int value) {
        try {
            Method m = Instrumentation.class.getDeclaredMethod("switchMouseInput", new Class[] {
                    int.class });
            m.setAccessible(true);
            Object objIn[] = { Integer.valueOf(value) };
            m.invoke(mBase, objIn);
        } catch (Exception e) {
        }
    }

}
