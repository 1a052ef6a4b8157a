package com.obdevo.tv.business.smb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.http.LocalServerManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * One LAN host ("smb://host/") and the credentials used for every file handle on it.
 */
public class LanFile {
    /**
     * toOpenUrl and toPath swap these two prefixes. Changing one side breaks the round trip.
     */
    private static final String SCHEME = "smb://";
    private static final String HTTP_PREFIX = "/smb/";
    private final String host;
    /**
     * setCredentials replaces this object, so earlier handles keep the old login.
     */
    private NtlmPasswordAuthentication auth;

    public LanFile(String host, String domain, String user, String password) {
        this.host = host;
        setCredentials(domain, user, password);
    }

    public void setCredentials(String domain, String user, String password) {
        auth = new NtlmPasswordAuthentication(domain, user, password);
    }

    /** The host of "smb://host/..." (or of a bare "host"), or null when the path has none. */
    public static String parseIp(String smbPath) {
        if (smbPath == null) {
            return null;
        }
        // The scheme test ignores case, but the host keeps its own case because the substring is
        // taken from the original path.
        String rest = smbPath.toLowerCase().startsWith(SCHEME) ? smbPath.substring(SCHEME.length()) : smbPath;
        int i = rest.indexOf('/');
        String host = i < 0 ? rest : rest.substring(0, i);
        return host.length() == 0 ? null : host;
    }

    public String getPath() {
        return SCHEME + host + "/";
    }

    public SmbFile getFile(String path) throws MalformedURLException {
        // jcifs parses path as an smb URL, and a malformed one throws MalformedURLException.
        return new SmbFile(path, auth);
    }

    public boolean exists(String path) {
        try {
            // Any IOException, including an SmbException for an unreachable host or denied access,
            // counts as not existing.
            return getFile(path).exists();
        } catch (IOException e) {
            return false;
        }
    }

    /** The children of a folder (the shares at "smb://host/"); an auth failure is thrown. */
    public List<SmbFile> listHandles(String path) throws SmbException, MalformedURLException {
        SmbFile[] files = getFile(path).listFiles();
        // A null listing becomes an empty list. Arrays.asList is fixed-size, so callers can't add
        // to or remove from it.
        return files == null ? new ArrayList<SmbFile>() : Arrays.asList(files);
    }

    /** A name not taken in dir: "name", then "name(1)", "name(2)", ... before the extension. */
    public String generateUniqueName(String dir, String name, boolean isDir) {
        // The slash makes dir + candidate a child path.
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        // Folders are never split at a dot. A leading dot, as in ".cfg", is no extension either,
        // so that name becomes ".cfg(1)".
        int dot = isDir ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        // Each candidate is checked on the server. If "a.mkv" is taken and "a(1).mkv" is free, the
        // result is "a(1).mkv". Folders are probed with a trailing slash.
        for (int i = 1; exists(dir + candidate + (isDir ? "/" : "")); i++) {
            candidate = base + "(" + i + ")" + ext;
        }
        return candidate;
    }

    public void rename(FileInfo src, String target) throws IOException {
        getFile(src.path).renameTo(getFile(target));
    }

    public void delete(FileInfo info) throws SmbException, MalformedURLException {
        getFile(info.path).delete();
    }

    /** A listing row for the file, or null for the hidden "$" shares. */
    public static FileInfo toFileInfo(SmbFile file) {
        try {
            String name = file.getName();
            // jcifs ends folder and share names with "/". The slash is stripped here and kept as
            // the directory flag.
            boolean dir = name.endsWith("/");
            if (dir) {
                name = name.substring(0, name.length() - 1);
            }
            // A share such as "C$" is filtered out.
            if (name.endsWith("$")) {
                return null;
            }
            FileInfo info = new FileInfo();
            info.name = name;
            info.path = file.getPath();
            info.directory = dir;
            // Size and date are read only for files. An SmbException from either call turns the
            // whole row into null.
            if (!dir) {
                info.size = file.length();
                info.lastModified = file.lastModified();
            }
            return info;
        } catch (SmbException e) {
            return null;
        }
    }

    /** "smb://host/share/a b.mkv" → "http://127.0.0.1:port/smb/host/share/a%20b.mkv". */
    public static String toOpenUrl(String smbPath) {
        // smbPath must start with the scheme. The rest is percent-encoded with "/" kept, so
        // folders survive and spaces become %20.
        String rest = smbPath.substring(SCHEME.length());
        return LocalServerManager.getInstance().getLocalUrl() + HTTP_PREFIX + Uri.encode(rest, "/");
    }

    /** The inverse of toOpenUrl on a decoded request path: "/smb/host/x" → "smb://host/x". */
    public static String toPath(String decodedHttpPath) {
        // Null, empty and non-"/smb/" paths come back unchanged.
        if (TextUtils.isEmpty(decodedHttpPath) || !decodedHttpPath.startsWith(HTTP_PREFIX)) {
            return decodedHttpPath;
        }
        return SCHEME + decodedHttpPath.substring(HTTP_PREFIX.length());
    }

    public static Context getContext() {
        return GlobalApplication.context;
    }
}
