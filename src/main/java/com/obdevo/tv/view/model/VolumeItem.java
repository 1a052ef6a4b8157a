package com.obdevo.tv.view.model;

/**
 * A storage volume (or the LAN entry) on the home screen and in the volume picker.
 */
public class VolumeItem {
	public String name;
	public String path;
	public String usedSize;
	public String totalSize;
	public int percent;
	public boolean selected;
	/** True for a volume that is not the device's built-in storage (opened as Remote). */
	public boolean removable;
}
