/*
 * Tests how a widget activity is opened and run. The first test calls startActivity on the started
 * widget's context and checks the recorded intent. That intent targets
 * LetvPluginMgr.DefaultWrapperActivity and carries the widget activity's class and apk path as
 * extras. The test then runs that wrapper and checks that the demo activity's layout, intent and
 * lifecycle follow it. The second test hands the wrapper FailingActivity and checks that its
 * failure in create, and then in resume, fails the wrapper's setup.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import letv.plugin.example.demo.DemoActivator;
import letv.plugin.example.demo.DemoActivity;
import letv.plugin.framework.base.WidgetContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A widget opens one of its own activities. */
@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

    /** A widget activity that fails in the step its intent names. */
    public static class FailingActivity extends Activity {
        /**
         * Throws only when the intent's "fail" extra is "create"; any other value lets creation
         * finish.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            failAt("create");
        }

        @Override
        protected void onResume() {
            super.onResume();
            failAt("resume");
        }

        /**
         * step is compared against the extra rather than the reverse, so a missing extra (null)
         * simply means no failure.
         */
        private void failAt(String step) {
            if (step.equals(getIntent().getStringExtra("fail"))) {
                throw new IllegalStateException(step);
            }
        }
    }

    @After
    public void exit() {
        // Exit resets WidgetManager so each test's init starts afresh.
        WidgetManager.exit();
    }

    @Test
    public void aWidgetActivityRunsInTheWrapperWithTheWidgetsResources() throws Exception {
        TestHost.init();
        TestHost.start(1);
        WidgetContext context = DemoActivator.sStartedContext;

        // The intent names only the demo package and activity class, as the widget would address
        // its own activity.
        context.startActivity(new Intent().setClassName("letv.plugin.example.demo",
                "letv.plugin.example.demo.DemoActivity").putExtra("greeting", "hi"));
        // Robolectric records an intent to the wrapper activity rather than to DemoActivity, with
        // the real target carried in extras.
        Intent started = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(LetvPluginMgr.DefaultWrapperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("letv.plugin.example.demo.DemoActivity", started.getStringExtra(LetvPluginMgr.EXTRA_ACTIVITY_CLASSNAME));
        assertEquals(WidgetManager.getWidget(1).getLocation(), started.getStringExtra(LetvPluginMgr.EXTRA_ACTIVITY_APK));
        // Extras of the widget's own intent survive on the rewritten one.
        assertEquals("hi", started.getStringExtra("greeting"));

        // setup drives the wrapper through create, start and resume, so the widget activity inside
        // it should be resumed by then.
        ActivityController<LetvPluginMgr.DefaultWrapperActivity> controller = ActivityController.of(
                new LetvPluginMgr.DefaultWrapperActivity(), started).setup();
        Activity wrapper = controller.get();
        // the widget activity's window is the wrapper's content
        View widgetWindow = ((ViewGroup) wrapper.findViewById(android.R.id.content)).getChildAt(0);
        // The id is resolved by name in the widget context's resources and package.
        TextView hello = widgetWindow.findViewById(context.getResources().getIdentifier("hello", "id", context.getPackageName()));
        assertEquals("Hello from the demo widget", hello.getText().toString());
        // WidgetInstrumentation hands the widget activity the intent rewritten to the wrapper's form
        Activity widgetActivity = (Activity) hello.getContext();
        assertTrue(widgetActivity instanceof DemoActivity);
        assertEquals(LetvPluginMgr.DefaultWrapperActivity.class.getName(),
                widgetActivity.getIntent().getComponent().getClassName());
        assertEquals("letv.plugin.example.demo.DemoActivity",
                widgetActivity.getIntent().getStringExtra(LetvPluginMgr.EXTRA_ACTIVITY_CLASSNAME));
        assertEquals("hi", widgetActivity.getIntent().getStringExtra("greeting"));
        // the widget activity follows the wrapper's lifecycle
        assertTrue(widgetActivity.isResumed());
        // Driving the wrapper to destroy must destroy the widget activity as well.
        controller.pause().stop().destroy();
        assertTrue(widgetActivity.isDestroyed());
    }

    @Test
    public void aWidgetActivityThatFailsFailsItsWrapper() throws Exception {
        TestHost.init();
        TestHost.start(1);
        for (String step : new String[] { "create", "resume" }) {
            // The intent is already in the wrapper's form: no component, only the class-name and
            // apk extras, plus the step at which FailingActivity throws.
            Intent intent = new Intent().putExtra(LetvPluginMgr.EXTRA_ACTIVITY_CLASSNAME, FailingActivity.class.getName())
                    .putExtra(LetvPluginMgr.EXTRA_ACTIVITY_APK, WidgetManager.getWidget(1).getLocation())
                    .putExtra("fail", step);
            try {
                // setup runs create before resume, so "resume" fails only after creation
                // succeeded.
                ActivityController.of(new LetvPluginMgr.DefaultWrapperActivity(), intent).setup();
                fail(step + " should fail");
            } catch (RuntimeException e) {
                // The exception that reaches the test may be wrapped, so the loop follows getCause
                // to the IllegalStateException from failAt, whose message is the step.
                Throwable cause = e;
                while (!(cause instanceof IllegalStateException)) {
                    cause = cause.getCause();
                }
                assertEquals(step, cause.getMessage());
            }
        }
    }
}
