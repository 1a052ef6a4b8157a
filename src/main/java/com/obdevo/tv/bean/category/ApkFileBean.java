/*
 * Stores an APK file found on a volume as one ORMLite row, and exposes it through BucketInfo so
 * the category lists can handle it like the other file beans. Rows are keyed by a
 * database-generated id, while file_path is unique and indexed, so each path has at most one row.
 * Unlike the picture and video beans, an APK belongs to no folder bucket.
 */
package com.obdevo.tv.bean.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obdevo.tv.business.fileopen.filter.BucketInfo;

/**
 * Persisted by ORMLite in table apk_category; column names match CategoryDbColumns.FileColumns.
 */
@DatabaseTable(tableName =  "apk_category")
public class ApkFileBean implements BucketInfo{
	
	/**
	 * The database assigns the id on insert. clone copies it, so a copy still refers to the same
	 * row.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "file_name", canBeNull = false)
	private String fileName;
	
	@DatabaseField(columnName = "file_size", canBeNull = false)
	private long fileSize;
	
	@DatabaseField(columnName = "date_modify", canBeNull = false)
	private long dateModify;
	
	@DatabaseField(columnName = "date_add", canBeNull = false)
	private long dateAdd;
	
	/**
	 * Because the column is unique, inserting a second row with a path that is already stored
	 * fails at the database instead of adding a duplicate.
	 */
	@DatabaseField(columnName = "file_path", canBeNull = false, unique = true, index = true)
	private String filePath;
	
	@DatabaseField(columnName = "versionCode")
	private int versionCode;
	
	@DatabaseField(columnName = "appName")
	private String appName;
	
	@DatabaseField(columnName = "packageName")
	private String packageName;
	
	@DatabaseField(columnName = "i1")
	private int extraInt;
	
	@DatabaseField(columnName = "s1")
	private String extraText1;
	
	@DatabaseField(columnName = "s2")
	private String extraText2;
	
	@DatabaseField(columnName = "thumbnail")
	private String thumbFile;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}
	
	@Override
	public void setFileSize(long fileSize){
		this.fileSize = fileSize;
	}

	@Override
	public long getDateModify() {
		return dateModify;
	}
	@Override
	public void setDateModify(long modifyTime){
		this.dateModify = modifyTime;
	}

	public long getDateAdd() {
		return dateAdd;
	}
	public void setDateAdd(long dateAdd){
		this.dateAdd = dateAdd;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}
	@Override
	public void setFilePath(String path){
		this.filePath = path;
	}

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode){
		this.versionCode = versionCode;
	}

	public String getAppName(){
		return appName;
	}
	public void setAppName(String appName){
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	/**
	 * Builds a new bean through the setters rather than Object.clone. The i1, s1 and s2 fields are
	 * not copied, so in the copy they stay at 0 and null.
	 */
	@Override
	public Object clone(){
		ApkFileBean bi = new ApkFileBean();
		bi.setId(getId());
		bi.setFileName(getFileName());
		bi.setFileSize(getFileSize());
		bi.setDateModify(getDateModify());
		bi.setDateAdd(getDateAdd());
		bi.setFilePath(getFilePath());
		bi.setThumbPath(getThumbPath());
		bi.setVersionCode(getVersionCode());
		bi.setAppName(getAppName());
		bi.setPackageName(getPackageName());
		return bi;
	}
	

	@Override
	public String getThumbPath() {
		return thumbFile;
	}
	@Override
	public void setThumbPath(String path){
		this.thumbFile = path;
	}

	/**
	 * This is always null. setBucketName below ignores its argument, so an APK row never gets a
	 * bucket name.
	 */
	@Override
	public String getBucketName() {
		return null;
	}

	public void setBucketName(String bucketName) {
		
	}


	
}
