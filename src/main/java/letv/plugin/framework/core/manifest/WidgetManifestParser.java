/*
 * Walks a widget's AndroidManifest.xml once with the pull parser, turning each activity, service
 * and receiver into a full class name and collecting the actions listed under each receiver. The
 * package attribute of the manifest tag is kept during the walk so getClassName can expand short
 * names, and the parser is closed even when reading fails.
 */
package letv.plugin.framework.core.manifest;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import letv.plugin.framework.base.WidgetContext;

/**
 * Reads the activities, services and receivers out of a widget's AndroidManifest.xml.
 */
public final class WidgetManifestParser {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private WidgetManifestParser() {
    }

    public static WidgetManifest parse(WidgetContext context) throws Exception {
        WidgetManifest manifest = new WidgetManifest();
        XmlResourceParser parser = context.getAssets().openXmlResourceParser("AndroidManifest.xml");
        try {
            String packageName = null;
            // The filter of the receiver being read; action tags add to it until an activity or
            // service tag starts, so an action under one of those never lands in the receiver
            // before it.
            IntentFilter receiverFilter = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("manifest".equals(tag)) {
                    packageName = parser.getAttributeValue(null, "package");
                } else if ("activity".equals(tag)) {
                    manifest.activities.add(getClassName(packageName, parser));
                    receiverFilter = null;
                } else if ("service".equals(tag)) {
                    manifest.services.add(getClassName(packageName, parser));
                    receiverFilter = null;
                } else if ("receiver".equals(tag)) {
                    // A receiver named twice keeps only its later filter, because the map is keyed
                    // by class name.
                    receiverFilter = new IntentFilter();
                    manifest.receivers.put(getClassName(packageName, parser), receiverFilter);
                } else if ("action".equals(tag) && receiverFilter != null) {
                    receiverFilter.addAction(parser.getAttributeValue(ANDROID_NAMESPACE, "name"));
                }
            }
        } finally {
            parser.close();
        }
        return manifest;
    }

    /** ".A" and "A" name classes in the manifest's package; other names are already full. */
    private static String getClassName(String packageName, XmlResourceParser parser) {
        String name = parser.getAttributeValue(ANDROID_NAMESPACE, "name");
        // With package "a.b", both ".X" and "X" give "a.b.X", while "c.X" stays as it is.
        if (name.startsWith(".")) {
            return packageName + name;
        }
        return name.indexOf('.') < 0 ? packageName + "." + name : name;
    }
}
