package com.obdevo.tv.business.category;

import com.obdevo.tv.business.fileopen.filter.ItemFilter;
import com.obdevo.tv.util.PathUtils;

/**
 * The default filter of the category lists: hidden files and folders are left out.
 */
public class ScanCache implements ItemFilter {
	@Override
	public boolean accept(FileInfo selected) {
		return !selected.hidden && !PathUtils.isHidden(selected.name);
	}
}
