/*
 * Holds one widget's parsed metadata, directories and run state, and reports its start lifecycle
 * to registered listeners. WidgetInstaller fills it through the setters from the apk's package
 * info and meta-data. setDataDir must come before getDexDir or getLibDir, because both derive
 * their paths from it. start checks for the main looper, emits an event and hands the widget to
 * WidgetManager, whose callback emits a second event on success or failure. mergeManifest
 * registers the apk's receivers through the widget's context, and listeners are kept in a
 * duplicate-free list and called in the order they were added.
 */
package letv.plugin.framework.core;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import letv.plugin.framework.base.Widget;
import letv.plugin.framework.base.WidgetContext;
import letv.plugin.framework.core.manifest.WidgetManifest;
import letv.plugin.framework.core.manifest.WidgetLightManifest;
import letv.plugin.framework.event.WidgetEvent;
import letv.plugin.framework.listener.WidgetEventListener;
import letv.plugin.framework.log.Logger;
import letv.plugin.framework.utils.StringUtils;

/**
 * Final and package-private, so only code in this package constructs it; callers elsewhere reach
 * it through the Widget interface.
 */
final class WidgetImpl implements Widget {

    /**
     * Set only through setLightManifest; parseWidgetInfo never sets it, so a freshly parsed widget
     * reports hasLightManifest as false.
     */
    private WidgetLightManifest lightManifest;
    /**
     * Null until the first mergeManifest, and that null is what limits receiver registration to
     * the first merge.
     */
    private WidgetManifest mManifest;

    private String mActivator;
    /**
     * Starts as an empty string, but parseWidgetInfo overwrites it with the meta-data string,
     * which Bundle.getString returns as null when the key is absent.
     */
    private String mName = "";
    private PackageInfo mPackageInfo;
    /**
     * Written by setState (stop stores 18) and read back by getState; nothing else in this class
     * reads it.
     */
    private int mState;
    /**
     * Read from the apk meta-data; mergeManifest uses it to look up this widget's context in
     * WidgetManager, so it must be set before any merge.
     */
    private int mWidgetId;

    /**
     * Both flags default to true here, but parseWidgetInfo always overwrites them with
     * Bundle.getBoolean, which yields false for a missing key.
     */
    private boolean mLetvDeviceSuppoted = true;
    private boolean mOtherDeviceSuppoted = true;

    private String mVersionName;
    private int mVersionCode;
    private String mLocation;
    /**
     * The default of 1 holds only until parseWidgetInfo runs; Bundle.getInt gives 0 for an absent
     * key, so a parsed widget without the key reports 0.
     */
    private int mMinFrameworkVersion = 1;
    private int mMinAndroidVersion = 1;

    /**
     * Root for the widget's private files; getDexDir and getLibDir build their subfolders from it.
     */
    private String mDataDir;
    private String mLibDir;
    private String mDexDir;

    /**
     * Null until setDependentPackages receives a string that StringUtils.equalsNull does not flag.
     */
    private String[] mDependentPackages;
    static final String DEPENDENT_PACKAGE_SEPARATOR = ";";

    private final Logger mLogger = new Logger("jdoe" + WidgetImpl.class.getName());

    /**
     * Order of addition is the order of notification; addWidgetEventListener keeps equal listeners
     * from appearing twice.
     */
    private final List<WidgetEventListener> mEventListeners = new ArrayList<WidgetEventListener>();

    public WidgetImpl() {
    }

    @Override
    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public void start() throws Exception {
        // Same as start(Bundle) with no extra info; the null bundle is passed on to
        // WidgetManager.startWidgetAsync.
        start(null);
    }

    @Override
    public void start(Bundle extraInfo) throws Exception {
        // A start from any other thread sends event 512 and then throws, so listeners hear of the
        // failure although no start was attempted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mLogger.e("WidgetImpl start error! Please start widget in main looper!");
            notifyListeners(new WidgetEvent(512, this));
            throw new RuntimeException(
                    "WidgetImpl start error! Starting widget in wrong thread! Please check and ensure widget is started in ui thread!!!");
        } else {
            // Event 256 goes out before the hand-off, so listeners see it ahead of the 1024 or 512
            // that startLinstener sends once WidgetManager finishes.
            notifyListeners(new WidgetEvent(256, this));
            WidgetManager.startWidgetAsync(this, extraInfo, startLinstener);
        }
    }

    /**
     * Callback handed to WidgetManager.startWidgetAsync. A null exception yields event 1024; any
     * other value yields event 512 plus a printed stack trace. The event source is the outer
     * WidgetImpl, not this callback object.
     */
    private final WidgetManager.WidgetStartLinstener startLinstener = new WidgetManager.WidgetStartLinstener() {

        @Override
        public void onStartFinished(Exception e) {
            if (e == null) {
                notifyListeners(new WidgetEvent(1024, WidgetImpl.this));
            } else {
                notifyListeners(new WidgetEvent(512, WidgetImpl.this));
                mLogger.e("WidgetImpl start exception!");
                e.printStackTrace();
            }

        }
    };

    @Override
    public void stop() {
        // Records state 18, then the running activator hears stop through the manager.
        setState(18);
        WidgetManager.stopWidget(this);
    }

    @Override
    public void update() {
    }

    @Override
    public void uninstall() {
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public int getVersionCode() {
        return mVersionCode;
    }

    @Override
    public String getLocation() {
        return mLocation;
    }

    @Override
    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    @Override
    public WidgetLightManifest getLightManifest() {
        return lightManifest;
    }

    @Override
    public boolean hasLightManifest() {
        // True exactly when setLightManifest has stored a non-null value.
        if (lightManifest != null) {
            return true;
        }
        return false;
    }

    public void setLightManifest(WidgetLightManifest lightManifest) {
        this.lightManifest = lightManifest;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    public void setWidgetId(int widgetId) {
        this.mWidgetId = widgetId;
    }

    /**
     * Merges the components of the widget's AndroidManifest.xml: on the first merge its receivers
     * are registered on the host with their filters; its activities and services become known to
     * its context.
     */
    void mergeManifest(WidgetManifest manifest) throws Exception {
        if (mManifest == null) {
            // mWidgetId must already be set, since WidgetManager looks up the context by it.
            WidgetContext context = WidgetManager.getWidgetContext(mWidgetId);
            for (Map.Entry<String, IntentFilter> receiver : manifest.receivers.entrySet()) {
                // Each receiver key is a class name loaded through the widget context's class
                // loader and built with its no-argument constructor. A failure propagates before
                // mManifest is assigned, so mManifest keeps its previous value.
                BroadcastReceiver r = (BroadcastReceiver) context.getClassLoader()
                        .loadClass(receiver.getKey()).newInstance();
                context.getNestedAppContext().registerReceiver(r, receiver.getValue());
            }
        }
        // Later merges only replace the stored manifest; receivers from the new manifest are not
        // registered.
        mManifest = manifest;
    }

    WidgetManifest getManifest() {
        return mManifest;
    }

    @Override
    public String getWidgetActivator() {
        return mActivator;
    }

    public void setWidgetActivitor(String activator) {
        this.mActivator = activator;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    @Override
    public int getWidgetId() {
        return mWidgetId;
    }

    @Override
    public boolean isLetvDevicesSupported() {
        return mLetvDeviceSuppoted;
    }

    public void setLetvDevicesSupported(boolean supported) {
        mLetvDeviceSuppoted = supported;
    }

    @Override
    public boolean isOtherDevicesSupported() {
        return mOtherDeviceSuppoted;
    }

    public void setOtherDevicesSupported(boolean supported) {
        mOtherDeviceSuppoted = supported;
    }

    @Override
    public void addWidgetEventListener(WidgetEventListener l) {
        // contains compares with equals, so adding the same listener twice keeps a single entry.
        if (!mEventListeners.contains(l)) {
            this.mEventListeners.add(l);
        }
    }

    @Override
    public void removeWidgetEventListener(WidgetEventListener l) {
        // Removing a listener that was never added leaves the list unchanged.
        this.mEventListeners.remove(l);
    }

    private void notifyListeners(WidgetEvent event) {
        // This iterates a copy, so a listener may add or remove listeners inside onWidgetEvent;
        // the change applies from the next event.
        for (WidgetEventListener l : new ArrayList<WidgetEventListener>(mEventListeners)) {
            l.onWidgetEvent(event);
        }
    }

    @Override
    public int getMinFrameworkVersion() {
        return mMinFrameworkVersion;
    }

    public void setMinFramworkVersion(int requestVersion) {
        this.mMinFrameworkVersion = requestVersion;
    }

    @Override
    public int getMinAndroidVersion() {
        return mMinAndroidVersion;
    }

    public void setMinAndroidVersion(int requestVersion) {
        this.mMinAndroidVersion = requestVersion;
    }

    @Override
    public String getDexDir() {
        // Built from mDataDir while StringUtils.equalsNull holds for the cached value, e.g. "/d/w"
        // gives "/d/w/dex/"; after that a later setDataDir no longer changes it. Called before
        // setDataDir, the concatenation starts with "null".
        if (StringUtils.equalsNull(mDexDir))
            mDexDir = mDataDir + File.separator + "dex" + File.separator;
        return mDexDir;
    }

    @Override
    public String getLibDir() {
        // Same derivation as getDexDir with "libs"; installSoLibInWidgetApk extracts native
        // libraries into this folder.
        if (StringUtils.equalsNull(mLibDir))
            mLibDir = mDataDir + File.separator + "libs" + File.separator;
        return mLibDir;
    }

    @Override
    public String getDataDir() {
        return mDataDir;
    }

    public void setDataDir(String widgetPath) {
        // The path must not be flagged by StringUtils.equalsNull. A missing directory is created
        // together with its parents; if mkdirs fails, only a warning is logged and the path is
        // still stored.
        if (StringUtils.equalsNull(widgetPath)) {
            throw new RuntimeException("WidgetImpl setDataDir error! dataDir should not be null");
        }
        File file = new File(widgetPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                mLogger.w("WidgetImpl setDataDir error! create widget data dir failed!");
            }
        }
        this.mDataDir = widgetPath;
    }

    @Override
    public String[] getDependentPackages() {
        return mDependentPackages;
    }

    public void setDependentPackages(String dependentPackages) {
        // An unset string leaves the previous array, which is null for a new widget.
        if (StringUtils.equalsNull(dependentPackages))
            return;
        // String.split drops trailing empty parts, so "a.b;c.d;" gives two names, while "a.b;;c.d"
        // keeps an empty middle entry.
        mDependentPackages = dependentPackages.split(DEPENDENT_PACKAGE_SEPARATOR);
    }

    @Override
    public String toString() {
        // Includes only package info, id, version code and name.
        return "Widget [mPackageInfo=" + mPackageInfo + ", mWidgetId=" + mWidgetId + ", mVersionCode=" + mVersionCode
                + ", mName=" + mName + "]";
    }
}
