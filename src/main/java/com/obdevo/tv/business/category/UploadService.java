package com.obdevo.tv.business.category;

import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.fileopen.filter.ItemFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files of local folders (the uploaded files; a picture's neighbours), filtered and
 * sorted.
 */
public class UploadService extends TaskManager {
	private static final UploadService instance = new UploadService();

	public static UploadService getInstance() {
		return instance;
	}

	/** Lists all the dirs (null slots skipped) off the UI thread; the callback gets one list. */
	public void search(final String[] dirs, final FileFilterType sort, final ItemFilter filter, Callback callback) {
		enqueue(new Task<List<FileInfo>>() {
			@Override
			public List<FileInfo> call() {
				List<FileInfo> found = new ArrayList<FileInfo>();
				for (String dir : dirs) {
					if (dir != null) {
						found.addAll(listFiles(dir, null, filter));
					}
				}
				Collections.sort(found, FileSorter.getInstance().getComparator(sort));
				return found;
			}
		}, callback, 1, true);
	}

	/** The entries of one folder that the filter keeps, sorted when sort is given. */
	public List<FileInfo> listFiles(String dir, FileFilterType sort, ItemFilter filter) {
		List<FileInfo> ret = new ArrayList<FileInfo>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				FileInfo info = new FileInfo();
				info.name = f.getName();
				info.path = f.getPath();
				info.directory = f.isDirectory();
				info.hidden = f.isHidden();
				info.size = f.length();
				info.lastModified = f.lastModified();
				if (filter == null || filter.accept(info)) {
					ret.add(info);
				}
			}
		}
		if (sort != null) {
			Collections.sort(ret, FileSorter.getInstance().getComparator(sort));
		}
		return ret;
	}
}
