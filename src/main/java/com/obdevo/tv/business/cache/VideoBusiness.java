/*
 * Keeps a list of video entries that is cached as JSON in a private app file, refreshed from a
 * remote resource URL through a queued task, and turned into intents for WxIntentManager. Every
 * operation is gated on AppConfig.resVideoEnabled: when it is off, nothing is loaded, saved or
 * queued, and getVideoList returns null. Loading and saving share one lock, so the cache file is
 * never read and written at the same time.
 */
package com.obdevo.tv.business.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdevo.tv.AppConfig;
import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.http.JsonHttpClient;
import com.obdevo.tv.bean.cddata.VideoDataBean;
import com.obdevo.tv.bean.weixin.WxIntentData;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.cache.remote.OpenFileQuery;
import com.obdevo.tv.business.weixin.WxIntentManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

public class VideoBusiness extends TaskManager{
    /**
     * Filled from the cache at construction. It stays null when the feature is off or the file is
     * missing or unreadable.
     */
    List<VideoDataBean> videoList;
    private static VideoBusiness instance = new VideoBusiness();
    private Object lock = new Object();
    
    private VideoBusiness(){
        loadVideoList();
    }
    
    public static VideoBusiness getInstance(){
        return instance;
    }
    
    public List<VideoDataBean> getVideoList(){
        // The flag is checked on each call, so turning it off hides a list that was loaded
        // earlier.
        if(!AppConfig.resVideoEnabled){
            return null;
        }
        
        return videoList;
    }
    
    /**
     * Parses the entry's data string as WxIntentData JSON and hands it on only when
     * WxIntentManager.checkApp accepts its pack, packUrl and packName. An empty data string does
     * nothing.
     */
    public void pushWxIntent(VideoDataBean bean){
        if(AppConfig.resVideoEnabled){
            String configString = bean.getData();
            if(!TextUtils.isEmpty(configString)){
                
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson g = gsonBuilder.create();
                WxIntentData intent = g.fromJson(configString, WxIntentData.class);
        
                if(WxIntentManager.getInstance().checkApp(intent.pack, intent.packUrl, intent.packName)){
                    WxIntentManager.getInstance().handleIntent(intent);
                }
            }           
        }       
    }
    
    /**
     * Writes the whole list as JSON to "video_list", replacing the earlier contents. A null list
     * only logs an error.
     */
    final void saveVideoList(){
        if(!AppConfig.resVideoEnabled){
            return;
        }
        
        try {
            synchronized(lock){
                if(videoList == null){
                    Log.e("VideoBusiness", "数据为空,写失败");
                }
                else{
                    FileOutputStream outputStream = GlobalApplication.instance.openFileOutput("video_list", Context.MODE_PRIVATE);
                    Gson g = new Gson();
                    byte[] data = g.toJson(videoList).getBytes();
                    outputStream.write(data);
                    outputStream.close();                   
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    
    private void loadVideoList(){
        if(!AppConfig.resVideoEnabled){
            return;
        }
        
        try {
            synchronized(lock){
                // A missing file makes openFileInput throw; the outer catch logs it and leaves
                // videoList unchanged.
                try (FileInputStream inputStream = GlobalApplication.instance.openFileInput("video_list")) {
                    Gson g = new Gson();
                    InputStreamReader reader = new InputStreamReader(inputStream);
                    videoList = g.fromJson(reader, new LocalVideoListType(this).getType());
                }
            }
        } catch (Exception e) {
            Log.e("VideoBusiness", "load " + e.getMessage());
        }
    }
    
    public void refreshVideoList(){
        if(!AppConfig.resVideoEnabled){
            return;
        }
        enqueue(new VideoListUpdateTask(this), null, 1, true);
    }
    
    /**
     * Looks up the "res_video" URL and returns the parsed list, or null when the URL is empty or
     * the request throws. The local variable shadows the field, so the field is not updated here.
     */
    final List<VideoDataBean> requestVideoList(){
        List<VideoDataBean> videoList = null;
        
        OpenFileQuery query = new OpenFileQuery(); 
        try {
            String url = CdDataBusiness.getInstance().getResUrl("res_video");
            if (!TextUtils.isEmpty(url)) {
                JsonHttpClient<List<VideoDataBean>> client = new JsonHttpClient<List<VideoDataBean>>();
                videoList = client.request(url, query, new RemoteVideoListType(this).getType());           
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }       
        
        return videoList;       
    }

}
