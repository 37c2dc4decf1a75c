package letv.plugin.framework.core;

/**
 * Holds the name of the framework's private folder, under which widgets are installed.
 */
public final class StartUpReceiver {

    /**
     * Used as a folder name under the framework's private folder; changing it changes where
     * widgets are installed.
     */
    public static final String ACTIONNAME = "widgets";

    private StartUpReceiver() {
    }
}
