/*
 * Event reporting that a package was installed or uninstalled, naming the package and the kind of
 * change.
 */
package com.obdevo.tv.business.event;

public class PackageChangeEvent extends Event {

    public ChangeType action;
    public String packageName;

    public PackageChangeEvent(String packageName, ChangeType action) {
        super();
        this.packageName = packageName;
        this.action = action;
    }

    public enum ChangeType {
        Install, UnInstall
    }

}
