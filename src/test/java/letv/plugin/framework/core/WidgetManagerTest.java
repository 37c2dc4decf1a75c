/*
 * Tests WidgetManager's lifecycle with the widgets the host app supplies. The first init installs
 * them, exit clears state so init can run again, and upgrade files in the download folder move
 * into the install folder on the next init. An install that cannot write its folder fails with a
 * framework event and can be retried, and an apk that cannot be parsed is skipped. Framework event
 * types are read from TestHost.EVENTS, and the install folder is taken as the parent of widget 1's
 * location. The last tests check this package's UpgradeManager directly.
 */
package letv.plugin.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.upgrade.manager.UpgradeManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import letv.plugin.framework.base.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installing, loading, upgrading and leaving, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetManagerTest {

    @After
    public void exit() {
        // Exit resets WidgetManager so each test's init starts afresh.
        WidgetManager.exit();
    }

    @Test
    public void initInstallsTheAssetsWidgets() throws Exception {
        TestHost.init();

        // A successful first init reports exactly these two event types, in this order.
        assertEquals(Arrays.asList(1, 2), TestHost.EVENTS);
        assertEquals(2, WidgetManager.getInstalledWidgets().size());
        Widget demo = WidgetManager.getWidget(1);
        // Version 2 is the one kept for widget 1.
        assertEquals(2, demo.getVersionCode());
        assertEquals("demo", demo.getName());
        assertEquals("letv.plugin.example.demo.DemoActivator", demo.getWidgetActivator());
        assertEquals("second", WidgetManager.getWidget(2).getName());
        File installDir = new File(demo.getLocation()).getParentFile();
        // the lower version of widget 1 and the widget asking for SEND_SMS are gone from disk too
        assertFalse(new File(installDir, "demo_v1.apk").exists());
        assertFalse(new File(installDir, "danger.apk").exists());
        assertNull(WidgetManager.getWidget(3));
        // The widget's native library is present in its lib directory after install.
        assertTrue(new File(demo.getLibDir(), "libdemo.so").exists());

        // A second init while already initialized does not reinstall; it only adds one more event
        // of type 2.
        WidgetManager.init(TestHost.app().getBaseContext());
        assertEquals(Arrays.asList(1, 2, 2), TestHost.EVENTS);
    }

    @Test
    public void exitLetsInitRunAgainFromTheInstallFolder() throws Exception {
        TestHost.init();
        WidgetManager.exit();

        // Exit leaves no state, installed widgets or host context behind.
        assertEquals(WidgetManager.WidgetManagerState.INVALID_STATE, WidgetManager.getCurrentState());
        assertTrue(WidgetManager.getInstalledWidgets().isEmpty());
        assertNull(WidgetManager.getHostAppContext());
        TestHost.init();
        // Init after exit reports the same two events and yields the same two widgets as the first
        // time.
        assertEquals(Arrays.asList(1, 2), TestHost.EVENTS);
        assertEquals(2, WidgetManager.getInstalledWidgets().size());
    }

    @Test
    public void upgradesAreAskedForAndMovedInOnTheNextInit() throws Exception {
        // Before any init upgradeWidget returns false; after init it returns true and has queried
        // once per installed widget with its name and version, as the recorded queries show.
        assertFalse(WidgetManager.upgradeWidget());
        TestHost.init();
        assertTrue(WidgetManager.upgradeWidget());
        assertEquals("[demo 2.0, second 1.0]", UpgradeManager.getInstance(TestHost.app()).getQueries().toString());

        // The path is read before exit; the next init looks in this folder for upgrades.
        File download = new File(WidgetManager.mWidgetInstaller.getWidgetUpgradeDownloadDir());
        WidgetManager.exit();
        download.mkdirs();
        // Robolectric caches a parsed apk by its path, so the upgrade comes under a name of its own
        Files.copy(new File("target/apks/demo_v3.apk").toPath(), new File(download, "demo_v3.apk").toPath());
        // This init moves demo_v3.apk into place, so widget 1 reports version 3 and the download
        // folder ends up empty.
        TestHost.init();

        assertEquals(2, WidgetManager.getInstalledWidgets().size());
        assertEquals(3, WidgetManager.getWidget(1).getVersionCode());
        assertEquals("second", WidgetManager.getWidget(2).getName());
        assertEquals(0, download.list().length);
    }

    @Test
    public void anInstallThatFailsReportsEvent4AndCanBeRetried() throws Exception {
        // a file where the install folder belongs: no apk can be copied in
        File installDir = new File(TestHost.app().getDir(StartUpReceiver.ACTIONNAME, 0), StartUpReceiver.ACTIONNAME);
        // createNewFile succeeds only if nothing is there yet, so the folder cannot already exist.
        assertTrue(installDir.createNewFile());
        // TestHost.init is avoided because it asserts INITIALIZED; the test records events itself
        // and polls up to 300 times 100 ms, 30 seconds, for two events.
        TestHost.EVENTS.clear();
        WidgetManager.addFrameworkEventListener(event -> TestHost.EVENTS.add(event.getEventType()));
        WidgetManager.init(TestHost.app().getBaseContext());
        for (int i = 0; i < 300 && TestHost.EVENTS.size() < 2; i++) {
            Thread.sleep(100);
        }

        // The failed install reports event type 4 after type 1 and leaves the manager in
        // INVALID_STATE.
        assertEquals(Arrays.asList(1, 4), TestHost.EVENTS);
        assertEquals(WidgetManager.WidgetManagerState.INVALID_STATE, WidgetManager.getCurrentState());
        // With the file gone, init can create the folder and install both widgets.
        assertTrue(installDir.delete());
        TestHost.init();
        assertEquals(2, WidgetManager.getInstalledWidgets().size());
    }

    @Test
    public void anApkThatCannotBeParsedIsSkippedWhenLoading() throws Exception {
        TestHost.init();
        File installDir = new File(WidgetManager.getWidget(1).getLocation()).getParentFile();
        WidgetManager.exit();
        // Three bytes under an .apk name cannot be parsed; the next init skips the file and still
        // loads the two widgets.
        Files.write(new File(installDir, "broken.apk").toPath(), new byte[] { 1, 2, 3 });

        TestHost.init();
        assertEquals(2, WidgetManager.getInstalledWidgets().size());
    }

    @Test
    public void dependentPackagesMustAllBeInstalled() throws Exception {
        TestHost.init();
        // The class is named in full because UpgradeManager is imported from another package; a
        // semicolon-separated list passes only if every package is installed, so an unknown one
        // fails it.
        assertTrue(letv.plugin.framework.core.UpgradeManager.confirmDependentPackages("letv.plugin.host"));
        assertFalse(letv.plugin.framework.core.UpgradeManager.confirmDependentPackages("letv.plugin.host;no.such.pkg"));
    }

    @Test
    public void upgradeFilesReplaceInstalledOnesOrMoveIn() throws Exception {
        TestHost.init();
        WidgetInstaller installer = WidgetManager.mWidgetInstaller;
        File installDir = new File(WidgetManager.getWidget(1).getLocation()).getParentFile();
        File download = new File(installer.getWidgetUpgradeDownloadDir());
        download.mkdirs();
        // Each file holds a single marker byte, so the test can tell which file ended up where.
        Files.write(new File(download, "demo.apk").toPath(), new byte[] { 3 });
        Files.write(new File(download, "new.apk").toPath(), new byte[] { 4 });
        // installUpgradedWidgets works from this static instance, whose upgrade file list is
        // checked at the end.
        LetvPluginCenter.mWidgetUpgradeManager = new letv.plugin.framework.core.UpgradeManager(download.getPath());

        installer.installUpgradedWidgets();

        // demo.apk replaces the installed file of that name and new.apk, which has none, moves in;
        // afterwards the download folder and the manager's list are empty.
        assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(new File(installDir, "demo.apk").toPath()));
        assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(new File(installDir, "new.apk").toPath()));
        assertEquals(0, download.list().length);
        assertTrue(LetvPluginCenter.mWidgetUpgradeManager.mUpgradeFiles.isEmpty());
    }
}
