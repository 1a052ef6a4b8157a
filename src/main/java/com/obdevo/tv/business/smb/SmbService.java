package com.obdevo.tv.business.smb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.io.FilenameUtils;

import com.j256.ormlite.dao.Dao;
import com.obdevo.pushsdk.core.http.HttpResponse;
import com.obdevo.tv.bean.smb.SmbDeviceBean;
import com.obdevo.tv.bean.smb.SmbUserBean;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.file.FileSorter.FileFilterType;
import com.obdevo.tv.business.scan.MediaTypes;
import com.obdevo.tv.business.scan.MediaTypes.MediaType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.business.file.operation.FileOperator.OperationListener;
import com.obdevo.tv.db.DatabaseHelper;
import com.obdevo.tv.util.LogUtils;
import com.obdevo.tv.util.FileUtils;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.Prefs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Singleton that keeps one LanFile per host and runs listing, login and user lookups through the
 * inherited TaskManager queue.
 */
public class SmbService extends TaskManager {
    private static final String TAG = SmbService.class.getSimpleName();
    private static final SmbService instance = new SmbService();
    /**
     * Keyed by the host parsed from a path. It is only read or written inside getDevice, under a
     * lock on this map.
     */
    private final HashMap<String, LanFile> devices = new HashMap<>();
    OperationListener callback;
    FileOperationManager bridge;

    private SmbService() {

    }

    public static SmbService getInstance() {
        return instance;
    }

    /**
     * The listener and bridge are stored before the copy starts so CopyCallback can reach them.
     * CopyCallback clears both when the copy finishes.
     */
    public void open(String path, FileOperationManager bridge, final OperationListener callback) {
        this.callback = callback;
        this.bridge = bridge;
        startCopy(path, bridge);

    }

    /**
     * The cache file name is derived from the path's extension, so the same path always maps to
     * the same cache file.
     */
    public String getOpenUrl(String path) {
        return PathUtils.getCachePath(LanFile.getContext(), "smb_open." + FilenameUtils.getExtension(path));
    }

    private String startCopy(String path, FileOperationManager bridge) {
        String dst = getOpenUrl(path);
        // a copy left by the last open is removed first, so the new one is not taken as a conflict
        FileUtils.deleteFile(dst);
        CopyCallback cb = new CopyCallback(this, dst);
        bridge.startOperation(path, dst, OpType.COPY, cb);
        return dst;
    }

    /**
     * An empty path is logged and the method returns without ever calling the callback.
     */
    public void listFilesAsync(String path, FileFilterType type, Callback<FileListResult> callback) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "file path is null");
            return;
        }
        final ListFilesTask task = new ListFilesTask(this, path, type);
        enqueue(task, callback, 1, true);
    }

    public boolean hasFile(String path) {
        LanFile file = getDevice(path);
        return file == null ? false : file.exists(path);
    }

    /**
     * An SmbAuthException is rethrown unchanged so ListFilesTask can report it as an auth error. Any other
     * exception is logged and the method returns what was collected, which may be empty or
     * unsorted.
     */
    public List<FileInfo> listFiles(String path, FileFilterType type) {
        List<FileInfo> files = new ArrayList<FileInfo>();
        try {
            // getDevice returns null for a path with no host. The resulting NullPointerException
            // is caught below and gives an empty list.
            final List<SmbFile> handles = getDevice(path).listHandles(path);
            if (handles != null) {
                for (SmbFile file : handles) {
                    final FileInfo info = LanFile.toFileInfo(file);
                    if (info != null) {
                        files.add(info);
                    }
                }
            }
            Collections.sort(files, FileSorter.getInstance().getComparator(type));
        } catch (Exception e) {
            if (e instanceof SmbAuthException) {
                // SMB errors are passed on to the caller
                throw sneakyThrow(e);
            }
            LogUtils.logException(e);
        }
        return files;
    }

    /**
     * On first use of a host, an entry with empty credentials is created and cached. Later calls
     * for that host share it and any credentials set on it. Returns null when no host can be
     * parsed.
     */
    public LanFile getDevice(String path) {
        synchronized (devices) {
            final String host = LanFile.parseIp(path);
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            LanFile ret = devices.get(host);
            if (ret == null) {
                ret = new LanFile(host, "", "", "");
                devices.put(host, ret);
            }
            return ret;
        }
    }

    public void connectAsync(String host, Callback<Boolean> cb) {
        if (TextUtils.isEmpty(host)) {
            Log.e(TAG, "ip is empty");
            return;
        }
        execute(new ConnectTask(this, host), cb);
    }

    public void loginAsync(String user, String password, String ip, Callback<Boolean> cb) {
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "ip is empty");
            return;
        }
        execute(new LoginTask(this, user, password, ip), cb);
    }

    /**
     * Returns false when no user is stored for the host, without trying to connect.
     */
    final boolean loginStored(String host) {
        final SmbUserBean bean = queryUser(host);
        if (bean != null) {
            return connectWithAuth(bean.getUser(), bean.getPassword(), host);
        } else {
            return false;
        }
    }

    public void loadUserAsync(String host, Callback<SmbUserBean> cb) {
        execute(new QueryUserTask(this, host), cb);
    }

    /**
     * If the handle check throws or reports false, the path saved under "s_open_file_path" is
     * served instead. Returns null when that is empty too.
     */
    public HttpResponse buildSmbResponse(String uri) throws IOException {
        final String path = resolveRequestPath(uri);
        if (path == null) {
            return null;
        }
        return produceSmbResponse(path, getInstance().getDevice(path).getFile(path));
    }

    /**
     * The SMB path a "/smb/..." request names, or the "s_open_file_path" one when that file is
     * missing; null when neither is there. Both local servers serve what this returns.
     */
    public String resolveRequestPath(String uri) throws MalformedURLException {
        // Only the part before the first "&" (or "?") is kept, cut before decoding so an encoded
        // "&" in a file name stays. For example, "a/b.mkv&t=3" becomes "a/b.mkv".
        final int i = uri.indexOf("&") != -1 ? uri.indexOf("&") : uri.indexOf("?");
        if (i != -1) {
            uri = uri.substring(0, i);
        }
        final String key = Uri.decode(uri);
        String path = LanFile.toPath(key);
        final LanFile device = getInstance().getDevice(path);
        boolean exists = false;
        try {
            exists = device != null && device.getFile(path).exists();
        } catch (Exception e) {
            // treated as a missing file
        }
        if (!exists) {
            path = Prefs.getString("s_open_file_path", "");
            if (!TextUtils.isEmpty(path) && getInstance().getDevice(path) != null) {
                return path;
            } else {
                Log.e("SmbFileServer", "error path not find" + key);
                return null;
            }
        }
        return path;
    }

    /**
     * Returns null when the media type is unknown, the size from length() is not positive, or the
     * MIME type is empty. Otherwise it returns a 200 response whose content length is that size.
     */
    private HttpResponse produceSmbResponse(String path, SmbFile handle) throws IOException {
        long total = handle.length();
        MediaType type = MediaTypes.getMediaTypeByPath(path);
        if (type == null) {
            Log.e("SmbFileServer", "type null " + path);
            return null;
        }
        String mimeType = type.mimeType;
        if (total > 0 && mimeType.length() > 0) {
            Log.e(TAG, "produceSmbResponse " + path);
            final HttpResponse response = new HttpResponse();
            response.setMimeType(mimeType);
            response.setStatus(200);
            response.setContentLength(total);
            response.setBody(new SmbFileInputStream(handle));
            return response;
        } else {
            return null;
        }
    }

    /**
     * Returns the first row whose ip column equals host, or null when there is none or the query
     * fails.
     */
    final SmbUserBean queryUser(String host) {

        SmbUserBean bean = null;

        try {
            final Dao<SmbUserBean, ?> dao = DatabaseHelper.getInstance().getDao(SmbUserBean.class);
            final List<SmbUserBean> found = dao.queryForEq("ip", host);
            if (found != null && found.size() != 0) {
                bean = found.get(0);
            } else {
                bean = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bean;
    }

    /**
     * Credentials are set on the cached device before connecting, so they stay on it even if login
     * fails. Returns true only when DeviceStore knows the host and the connect succeeds. On an SmbAuthException,
     * the device is marked (and saved) as needing auth and false is returned. Other
     * failures are logged and return false.
     */
    boolean connectWithAuth(String user, String password, String host) {
        final LanFile file = getDevice(host);
        file.setCredentials("", user, password);
        boolean authed = false;
        try {
            DeviceStore store = DeviceStore.getInstance();
            final SmbDeviceBean device = store.getDevice(host);
            if (device != null) {
                try {
                    file.getFile(file.getPath()).connect();
                    // If user and password are both empty, anonymous access worked and nothing is
                    // stored. Otherwise the user is saved for loginStored.
                    if (TextUtils.isEmpty(user) && TextUtils.isEmpty(password)) {
                        device.setNeedAuth(false);
                    } else {
                        device.setNeedAuth(true);
                        saveUser(host, user, password);
                    }
                } catch (Exception e1) {
                    if (!(e1 instanceof SmbAuthException)) {
                        throw e1;
                    }
                    LogUtils.logException(e1);
                    device.setNeedAuth(true);
                    store.saveDevice(device);
                    return authed;
                }
                store.saveDevice(device);
                authed = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return authed;
    }

    /**
     * Database errors are only logged, so a successful login still returns true.
     */
    private void saveUser(String ip, String user, String password) {
        try {
            final Dao<SmbUserBean, ?> dao = DatabaseHelper.getInstance().getDao(SmbUserBean.class);
            final SmbUserBean bean = new SmbUserBean();
            bean.setIp(ip);
            bean.setUser(user);
            bean.setPassword(password);
            dao.createOrUpdate(bean);
        } catch (SQLException e) {
            LogUtils.logException(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception object is thrown. The
        // RuntimeException return type only exists so callers can write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    public static enum ConnectState {AuthError, CannotConnect, Success}

    /**
     * This is an inner class, so it must be created through an SmbService instance. files is null
     * for AuthError.
     */
    public class FileListResult {
        public List<FileInfo> files;
        public ConnectState status;

        public FileListResult(ConnectState status, List<FileInfo> files) {
            this.status = status;
            this.files = files;
        }
    }
}
