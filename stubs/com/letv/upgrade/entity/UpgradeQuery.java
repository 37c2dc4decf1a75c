/*
 * Stand-in for the maker's upgrade client, whose upgrade server cannot be reached here: one
 * query of the widget upgrade check, the name and version of an installed widget.
 */
package com.letv.upgrade.entity;

public class UpgradeQuery {

    private String mName;
    private String mVersion;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        return mName + " " + mVersion;
    }
}
