/*
 * Event carrying a list of SMB device beans with an index. Both are set once in the constructor
 * and exposed only through getters.
 */
package com.obdevo.tv.business.event;

import com.obdevo.tv.bean.smb.SmbDeviceBean;

import java.util.List;

public class SmbDeviceListEvent extends Event{

    private List<SmbDeviceBean> devices;
    private int index = 1;

    public SmbDeviceListEvent(List<SmbDeviceBean> devices, int index){
        this.devices = devices;
        this.index = index;
    }

    public List<SmbDeviceBean> getDevices(){
        return devices;
    }

    public int getIndex(){
        return index;
    }

}
