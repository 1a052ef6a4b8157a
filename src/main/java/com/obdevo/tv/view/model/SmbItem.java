package com.obdevo.tv.view.model;

/**
 * One tile of the LAN device list: a saved device (locked when it needs a login) or the
 * "add device" tile.
 */
public class SmbItem {
	public String name;
	public String ip;
	public boolean isAddDevice;
	public boolean locked;
}
