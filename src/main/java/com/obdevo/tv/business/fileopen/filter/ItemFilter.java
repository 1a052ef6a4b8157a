/*
 * A predicate that decides whether a selected FileInfo is accepted.
 */
package com.obdevo.tv.business.fileopen.filter;

import com.obdevo.tv.business.category.FileInfo;

public interface ItemFilter {
	boolean accept(FileInfo selected);
}
