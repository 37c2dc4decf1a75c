package letv.plugin.framework.core.manifest;

/**
 * A widget's light manifest: what it declares without a full AndroidManifest.xml.
 */
public class WidgetLightManifest {

    /**
     * Kept as given, unsplit and unchecked.
     */
    private final String mDependentPackages;

    public WidgetLightManifest(String dependentPackages) {
        mDependentPackages = dependentPackages;
    }

    /** The packages the widget needs, separated by ';'. */
    public String getDependentPackages() {
        return mDependentPackages;
    }
}
