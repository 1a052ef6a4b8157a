/*
 * Maps file extensions to open-with settings and MIME types using a JSON config that is cached in
 * a private app file and can be refetched from a remote resource URL. The eager singleton reads
 * the cached file first and then indexes its file-type list by extension, so lookups work from
 * startup without a network call. getFileType, findRecommendApp and getMimeType all read that
 * index, while loadConfig, saveConfig and refresh supply the remote and disk paths. getMimeType
 * falls back from the config to MediaTypes and then to the platform extension table.
 */
package com.obdevo.tv.business.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.http.JsonHttpClient;
import com.obdevo.tv.bean.cddata.OpenFileBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.remote.OpenFileQuery;
import com.obdevo.tv.business.scan.MediaTypes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class OpenFileBusiness extends TaskManager{
	private static final OpenFileBusiness instance = new OpenFileBusiness();
	/**
	 * Index of config.fileTypeList keyed by the exact extension string. Only buildFileTypeMap
	 * fills it, so it stays empty while config is null.
	 */
	private HashMap<String, OpenFileBean.FileTypeBean> fileTypes = new HashMap();
	
	OpenFileBean config;
	
	private OpenFileBusiness(){
		// Loading must come before building the map because the map is derived from config. If the
		// cache file is missing or unreadable, config stays null and the map stays empty.
		loadConfigFromFile();
		buildFileTypeMap();
	}
	
	public static OpenFileBusiness getInstance(){
		return instance;
	}
	
	public void refresh(){
		execute(new OpenFileUpdateTask(this), null);
	}
	
	/**
	 * Returns null when the "res_open_file" URL is empty or the request throws, and a null query
	 * is replaced by a fresh OpenFileQuery. The result is returned to the caller, not stored in
	 * config.
	 */
	protected OpenFileBean loadConfig(OpenFileQuery query){
		OpenFileBean openBean = null;
		if(query == null){
			query = new OpenFileQuery();
		}
		try {
		    String url = CdDataBusiness.getInstance().getResUrl("res_open_file");
		    if (!TextUtils.isEmpty(url)) {
		        JsonHttpClient<OpenFileBean> client = new JsonHttpClient<OpenFileBean>();
	            openBean = client.request(url, query, new RemoteOpenFileType(this).getType());
            }
        } catch (Exception e) {
	        LogUtils.logException(e);
        }
		
		return openBean; 
	}
	
	/**
	 * Resolves the extension to its file type, then returns the first recommended app whose
	 * packageName equals that type's packageName. Returns null when the extension is unknown, the
	 * list is empty or no package matches. A non-null file type means the map was built from a
	 * non-null config.
	 */
	public OpenFileBean.RecommendAppBean findRecommendApp(String fileExtension){
		OpenFileBean.FileTypeBean fileType = getFileType(fileExtension);
		if(fileType != null && config.recAppList != null && config.recAppList.size() > 0){
			for(OpenFileBean.RecommendAppBean bean: config.recAppList){				
				if(bean.packageName.equals(fileType.packageName)){
					return bean;
				}
			}
		}
		return null;
	}
	
	public OpenFileBean.FileTypeBean getFileType(String fileExtension){
		return fileTypes.get(fileExtension);
	}
	
	void buildFileTypeMap(){
		if(config != null){
			// Clearing first makes a rebuild replace old entries, and a later entry with the same
			// ext overwrites an earlier one.
			fileTypes.clear();
			List<OpenFileBean.FileTypeBean> fileTypeList = config.fileTypeList;
			if(fileTypeList != null && fileTypeList.size() > 0){
				for(OpenFileBean.FileTypeBean bean: fileTypeList){
					fileTypes.put(bean.ext, bean);
				}
			}
		}
	}
	
	/**
	 * Synchronized with loadConfigFromFile so a write and a read of the same file never interleave
	 * on this instance. The whole file is replaced with the JSON of config, and nothing is written
	 * when config is null.
	 */
	protected synchronized void saveConfig(){
		if(config == null){
			Log.e("OpenFileBusiness", "数据为空,写失败");
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = GlobalApplication.instance.openFileOutput("res_open_file", Context.MODE_PRIVATE);
			Gson gson = new Gson();
			byte[] data = gson.toJson(config).getBytes();
			outputStream.write(data);
		} catch (Exception e) {
			LogUtils.logException(e);
		}finally{
			org.apache.commons.io.IOUtils.closeQuietly(outputStream);
		}
	}
	
	protected synchronized void loadConfigFromFile(){
        try (FileInputStream inputStream = GlobalApplication.instance.openFileInput("res_open_file")) {
            if (inputStream != null) {
                Gson g = new Gson();
                InputStreamReader reader = new InputStreamReader(inputStream);
                // Decodes with the platform default charset, which matches the default-charset
                // bytes written by saveConfig.
                config = g.fromJson(reader, new LocalOpenFileType(this).getType());
            }
        } catch (Exception e) {
            Log.e("", "load error:" + e.getMessage());
        }
    }
	
	public String getMimeTypeByPath(String fullPath){
        String fileExtension = PathUtils.getExtension(fullPath);
        return getMimeType(fileExtension);
	}
	
	public String getMimeType(String fileExtension){
	    String mimeType = "";
	    
        if(!TextUtils.isEmpty(fileExtension)){
            OpenFileBean.FileTypeBean fileType = OpenFileBusiness.getInstance().getFileType(fileExtension);
            if(fileType != null){
                mimeType = fileType.mime;
            }
            
            //优先使用MediaTypes的映射关系约定
            if(TextUtils.isEmpty(mimeType)){                    
                MediaTypes.MediaType me = MediaTypes.getMediaTypeByName(fileExtension);
                if(me != null){
                    if(MediaTypes.isImage(me.typeId)){
                        mimeType = "image/*";
                    }
                    else if(MediaTypes.isVideo(me.typeId)){
                        mimeType = "video/*";
                    }
                    else if(MediaTypes.isAudio(me.typeId)){
                        mimeType = "audio/*";
                    }
                    else{
                        mimeType = me.mimeType;
                    }
                }
            }
            if(TextUtils.isEmpty(mimeType)){
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }
            // MimeTypeMap returns null for unknown extensions, and this step turns that into "".
            if(TextUtils.isEmpty(mimeType)){
                mimeType = "";
            }                    
        }
        return mimeType;     	    
    }
	
}
