/*
 * Describes what the framework offers for one installed widget: its id, name and version, where
 * its apk and its dex, lib and data folders lie, its full and light manifests, the devices and
 * minimum framework and Android versions it supports, the packages it depends on, listeners for
 * its events, and start, stop, update and uninstall.
 */
package letv.plugin.framework.base;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import letv.plugin.framework.core.manifest.WidgetLightManifest;
import letv.plugin.framework.listener.WidgetEventListener;

/**
 * An installed widget: its metadata, its directories, its listeners, and start and stop.
 */
public interface Widget {

    int getState();

    void start() throws Exception;

    void start(Bundle extraInfo) throws Exception;

    void stop();

    void update();

    void uninstall();

    String getName();

    String getVersionName();

    int getVersionCode();

    String getLocation();

    PackageInfo getPackageInfo();

    WidgetLightManifest getLightManifest();

    boolean hasLightManifest();

    String getWidgetActivator();

    int getWidgetId();

    boolean isLetvDevicesSupported();

    boolean isOtherDevicesSupported();

    void addWidgetEventListener(WidgetEventListener l);

    void removeWidgetEventListener(WidgetEventListener l);

    int getMinFrameworkVersion();

    int getMinAndroidVersion();

    String getDexDir();

    String getLibDir();

    String getDataDir();

    String[] getDependentPackages();
}
