/*
 * A FileInfo extended with child items, an item count and a total size, so entries can form a
 * tree.
 */
package com.obdevo.tv.business.category;

import java.util.List;

public class OperationItem extends FileInfo {
	public List<OperationItem> children;
	public int count;
	public long totalSize;
}
