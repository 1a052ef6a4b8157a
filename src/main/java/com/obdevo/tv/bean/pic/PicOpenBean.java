package com.obdevo.tv.bean.pic;

import java.util.ArrayList;
import java.util.List;

/**
 * What the picture viewer opens: the pictures of a folder and the one to show first.
 */
public class PicOpenBean {
	public List<String> paths = new ArrayList<String>();
	public int index;
}
