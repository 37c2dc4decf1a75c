/*
 * Checks the package-manager hook after TestHost.init: the object in ActivityThread answers
 * getPackageInfo for an installed widget's package from that widget's own PackageInfo, while the
 * host's package and other calls go on to Robolectric. The second test calls the handler's
 * beforeInvoke by reflection to show which argument lists it answers. Each test ends with
 * WidgetManager.exit so the next starts from a fresh init.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ActivityThread;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import letv.plugin.framework.proxy.HookedMethodHandler;
import letv.plugin.framework.proxy.handle.PackageManagerHookHandle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Package-manager answers for widgets. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerHookTest {

    @After
    public void exit() {
        WidgetManager.exit();
    }

    @Test
    public void theHookedPackageManagerAnswersForWidgets() throws Exception {
        TestHost.init();
        // sPackageManager is a private static field of ActivityThread, so it is read by reflection
        // to get the object that app code would call.
        Field field = ActivityThread.class.getDeclaredField("sPackageManager");
        field.setAccessible(true);
        IPackageManager pm = (IPackageManager) field.get(null);

        PackageInfo info = pm.getPackageInfo("letv.plugin.example.demo", 0L, 0);
        assertEquals(2, info.versionCode);
        assertEquals("2.0", info.versionName);
        assertEquals(1, info.applicationInfo.metaData.getInt("widgetId"));
        // the host's package and other calls reach the platform's object, here Robolectric's
        assertEquals("letv.plugin.host", pm.getApplicationInfo("letv.plugin.host", 0L, 0).packageName);
        try {
            // Robolectric does not support this call here, so its exception shows the call was
            // passed on rather than answered by the hook.
            pm.getPackageInfo("letv.plugin.host", 0L, 0);
            fail();
        } catch (UnsupportedOperationException platformAnswer) {
            assertTrue(platformAnswer.getMessage().contains("getPackageInfo"));
        }
    }

    @Test
    public void onlyAWidgetsPackageNameIsAnswered() throws Exception {
        TestHost.init();
        Method getPackageInfo = IPackageManager.class.getMethod("getPackageInfo", String.class, long.class, int.class);
        HookedMethodHandler handler = new PackageManagerHookHandle(TestHost.app()).getHookedMethodHandler(getPackageInfo);
        // beforeInvoke is protected, so it is made accessible and invoked reflectively.
        Method beforeInvoke = HookedMethodHandler.class.getDeclaredMethod("beforeInvoke", Object.class, Method.class,
                Object[].class);
        beforeInvoke.setAccessible(true);

        assertTrue((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, new Object[] { "letv.plugin.example.demo", 0L, 0 }));
        assertSame(WidgetManager.getWidget(1).getPackageInfo(), handler.getFakedResult());
        // A non-widget name, a null or non-string first argument, an empty array and a null array
        // all return false, so those calls go on to the platform.
        assertFalse((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, new Object[] { "letv.plugin.host", 0L, 0 }));
        assertFalse((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, new Object[] { null, 0L, 0 }));
        assertFalse((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, new Object[] { 7, 0L, 0 }));
        assertFalse((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, new Object[0]));
        assertFalse((Boolean) beforeInvoke.invoke(handler, null, getPackageInfo, (Object) null));
    }
}
