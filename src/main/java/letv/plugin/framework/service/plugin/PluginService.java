package letv.plugin.framework.service.plugin;

/**
 * A widget service run by HostService in the host's process.
 */
public class PluginService extends AbsPluginService {

    /**
     * Adds nothing to AbsPluginService; the type marks the in-process case.
     */
    public PluginService(String className, int widgetId) {
        super(className, widgetId);
    }
}
