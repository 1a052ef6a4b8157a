/*
 * Pairs MIME types and extensions with package names and lists recommended apps under one sid;
 * both lists start empty, not null.
 */
package com.obdevo.tv.bean.cddata;

import java.util.ArrayList;
import java.util.List;

public class OpenFileBean {

	public String sid;

	public List<FileTypeBean> fileTypeList = new ArrayList<FileTypeBean>();
	public List<RecommendAppBean> recAppList = new ArrayList<RecommendAppBean>();


	/**
	 * Inner, non-static class, so each instance needs an enclosing OpenFileBean.
	 */
	public class FileTypeBean {
		public String mime;
		public String ext;
		public String packageName;
		public String description;
	}
	
	public class RecommendAppBean {
		public String packageName;
		public String packageUrl;
		public String title;
		public String description;
		public String iconUrl;
		public int downCount;
		public int level;
	}
}
