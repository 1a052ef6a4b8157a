/*
 * Event carrying a list of app items, stored by reference exactly as passed in.
 */
package com.obdevo.tv.business.event;

import com.obdevo.tv.bean.app.AppItem;

import java.util.List;

public class AppListEvent extends Event{

    public List<AppItem> apps;

    public AppListEvent(List<AppItem> apps){
        super();
        this.apps = apps;
    }

}
