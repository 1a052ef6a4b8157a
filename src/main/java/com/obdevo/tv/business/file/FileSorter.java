/*
 * Builds comparators for FileInfo lists from one shared instance. Each comparator puts folders
 * first and then orders by the chosen key. Ties, and the name type itself, fall back to a
 * case-insensitive name, so equal dates, sizes or extensions still give a readable order.
 */
package com.obdevo.tv.business.file;

import java.util.Comparator;

import com.obdevo.tv.business.category.FileInfo;

/**
 * Sort orders for file lists. Folders always come before files.
 */
public class FileSorter {

	public enum FileFilterType {
		/** by name, A to Z */
		name,
		/** newest first */
		date,
		/** largest first */
		size,
		/** by extension, then name */
		type
	}

	private static final FileSorter instance = new FileSorter();

	public static FileSorter getInstance() {
		return instance;
	}

	public Comparator<FileInfo> getComparator(final FileFilterType type) {
		return new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				if (a.directory != b.directory) {
					return a.directory ? -1 : 1;
				}
				int r = 0;
				if (type == FileFilterType.date) {
					// Arguments are swapped, so larger timestamps and sizes come first.
					r = compareLong(b.lastModified, a.lastModified);
				} else if (type == FileFilterType.size) {
					r = compareLong(b.size, a.size);
				} else if (type == FileFilterType.type) {
					r = extension(a.name).compareToIgnoreCase(extension(b.name));
				}
				// A null name compares as empty and so sorts before every named entry.
				return r != 0 ? r : nameOf(a).compareToIgnoreCase(nameOf(b));
			}
		};
	}

	private static int compareLong(long x, long y) {
		return x < y ? -1 : (x == y ? 0 : 1);
	}

	private static String nameOf(FileInfo f) {
		return f.name == null ? "" : f.name;
	}

	private static String extension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		// Only the text after the last dot counts. A name without a dot has an empty extension and
		// sorts ahead of typed files.
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
