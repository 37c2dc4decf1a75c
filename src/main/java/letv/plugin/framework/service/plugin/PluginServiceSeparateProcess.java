/*
 * Adds to a widget service the apk path of its widget and the separate-process host service that
 * runs it; both are fixed when it is made and only read back through the getters.
 */
package letv.plugin.framework.service.plugin;

import letv.plugin.framework.service.host.HostServiceSeparateProcess;

/**
 * A widget service run by HostServiceSeparateProcess in the process the widget declares for it.
 */
public class PluginServiceSeparateProcess extends AbsPluginService {

    private final String mWidgetPath;
    private final HostServiceSeparateProcess mHostService;

    public PluginServiceSeparateProcess(String className, int widgetId, String widgetPath,
            HostServiceSeparateProcess hostService) {
        super(className, widgetId);
        mWidgetPath = widgetPath;
        mHostService = hostService;
    }

    public String getWidgetPath() {
        return mWidgetPath;
    }

    public HostServiceSeparateProcess getHostService() {
        return mHostService;
    }
}
