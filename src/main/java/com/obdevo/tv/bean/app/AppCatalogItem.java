/*
 * Groups the apps of one category into two capped lists, routing each added item by its top flag;
 * size counts both lists together.
 */
package com.obdevo.tv.bean.app;

import java.util.ArrayList;
import java.util.List;

/*
 * 类型AppCatalogItem
 * 功能:保存某一分类详情以及下面的应用基本信息
 */
public class AppCatalogItem {
     private String name;
	private final int MAX_TOP;
	private final int MAX_NORMAL;
	private List<AppItem> topList;
	private List<AppItem> normalList;

	public AppCatalogItem(String name, int maxTop, int maxNormal){
		this.name = name;
		MAX_TOP = maxTop;
		MAX_NORMAL = maxNormal;
		topList = new ArrayList<AppItem>(MAX_TOP);
		normalList = new ArrayList<AppItem>(MAX_NORMAL);
	}

	public String getName(){
		return name;
	}

	public List<AppItem> getTopList(){
		return topList;
	}

	public int size(){
		return topList.size() + normalList.size();
	}

	public List<AppItem> getNormalList(){
		return normalList;
	}

	/**
	 * Items past a list's cap are dropped without notice; with maxTop 3, a fourth top item is
	 * ignored. A null item throws when its flag is read.
	 */
	public void add(AppItem item){
		if(item.isTop){
			if(topList.size() < MAX_TOP){
				topList.add(item);
			}
		} else {
			if(normalList.size() < MAX_NORMAL){
				normalList.add(item);
			}
		}
	}
}
