package letv.plugin.framework.core;

/**
 * Holds the framework's upgrade manager; loading the install folder makes it anew.
 */
final class LetvPluginCenter {

    /**
     * Null until the install folder is first loaded; each load replaces it.
     */
    static UpgradeManager mWidgetUpgradeManager;

    private LetvPluginCenter() {
    }
}
