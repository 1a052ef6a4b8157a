/*
 * Builds the ordered list of image paths in a picture's folder, together with the position of the
 * opened picture. loadPicOpen wraps buildPicOpen in a PicOpenTask and hands it to the inherited
 * execute. buildPicOpen either decodes JSON it is given, or lists the picture's parent folder over
 * SMB or through the local upload service. toJson applies the same image and hidden-file filter to
 * a list that is already loaded, and returns the result as JSON. One instance is created eagerly
 * and shared.
 */
package com.obdevo.tv.business.pic;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.bean.pic.PicOpenBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicOpenManager extends TaskManager{

    private static PicOpenManager instance = new PicOpenManager();

    public static PicOpenManager getInstance(){
        return instance;
    }

    /**
     * The task's result is a PicOpenBean or null; how it reaches the handler is up to the
     * inherited execute.
     */
    public void loadPicOpen(String json, String path, Callback handler){
        execute(new PicOpenTask(this, json, path), handler);
    }

    /**
     * Returns null for an empty path, for an SMB path with no known device, for a null listing and
     * for any exception. Non-empty JSON takes priority over listing and is decoded as it is,
     * without checking it against path.
     */
    PicOpenBean buildPicOpen(String json, String path){
        PicOpenBean bean;
        try{
            if(TextUtils.isEmpty(path)){
                Log.e("", "path is null");
                bean = null;
            }else if(TextUtils.isEmpty(json)){
                List<FileInfo> items;
                // An SMB path first resolves its device, then lists the parent of the file that
                // the device returns for the path.
                if(PathTypes.getPathType(path) == PathTypes.PathType.SMB){
                    LanFile device = SmbService.getInstance().getDevice(path);
                    if(device != null) {
                        items = SmbService.getInstance().listFiles(
                                device.getFile(path).getParent(), null);
                    }else{
                        items = null;
                    }
                }else {
                    // A local path lists its parent directory through the upload service, passing
                    // the name filter type.
                    items = UploadService.getInstance().listFiles(new File(path).getParent(),
                            FileSorter.FileFilterType.name, null);
                }
                if(items != null){
                    bean = new PicOpenBean();
                    // pos counts only the images kept, so index is the picture's place among them.
                    // For a folder holding a.txt, b.jpg and c.jpg with path c.jpg, paths holds
                    // b.jpg and c.jpg and index is 1.
                    int pos = 0;
                    for(FileInfo item : items){
                        // The opened file is kept even when it is hidden; other hidden names are
                        // dropped.
                        if(MediaTypes.isImageFile(item.name) && isIncluded(path, item)) {
                            bean.paths.add(item.path);
                            // If the path matches more than one item, the last match sets index.
                            if (item.path.equals(path)) {
                                bean.index = pos;
                            }
                            pos++;
                        }
                    }
                }else{
                    bean = null;
                }
            }else{
                Gson gson = new Gson();
                bean = gson.fromJson(json, PicOpenBean.class);
            }
        }catch(Exception e){
            bean = null;
            LogUtils.logException(e);
        }
        return bean;
    }

    /**
     * Applies the same filter and index rule as buildPicOpen to a list supplied by the caller,
     * then serialises the bean with Gson. items must not be null, because addAll would throw.
     */
    public String toJson(List<FileInfo> items, String fullPath) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        list.addAll(items);
        PicOpenBean bean = new PicOpenBean();
        int pos = 0;
        for (FileInfo item : list) {
            if (MediaTypes.isImageFile(item.name) && isIncluded(fullPath, item)) {
                bean.paths.add(item.path);
                if (item.path.equals(fullPath)) {
                    bean.index = pos;
                }
                pos++;
            }
        }
        Gson gson = new Gson();
        return gson.toJson(bean, PicOpenBean.class);
    }

    /**
     * True when the item is the opened file itself or its name is not hidden according to
     * PathUtils. fullPath must be non-null, since equals is called on it.
     */
    private boolean isIncluded(String fullPath, FileInfo item) {
        return fullPath.equals(item.path) || !PathUtils.isHidden(item.name);
    }
}
