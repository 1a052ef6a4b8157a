/*
 * Orders InstalledApp objects by name, ignoring case, so "apple" sorts before "Banana". Any other
 * object type makes the cast throw ClassCastException.
 */
package com.obdevo.tv.business.app;

import java.util.Comparator;

class AppNameComparator implements Comparator {
    final PackageBusiness owner;

    AppNameComparator(PackageBusiness owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByLabel((InstalledApp) object1, (InstalledApp) object2);
    }

    public int compareByLabel(InstalledApp pkg1, InstalledApp pkg2) {
        return pkg1.name.compareToIgnoreCase(pkg2.name);
    }

}
