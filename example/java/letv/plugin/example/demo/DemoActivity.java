package letv.plugin.example.demo;

import android.app.Activity;
import android.os.Bundle;

/** A demo widget activity that shows the layout from its own apk. */
public class DemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by name at run time in this activity's resources; getIdentifier returns 0 when
        // there is no demo_activity layout.
        setContentView(getResources().getIdentifier("demo_activity", "layout", getPackageName()));
        System.out.println("DemoActivity.onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("DemoActivity.onResume");
    }
}
