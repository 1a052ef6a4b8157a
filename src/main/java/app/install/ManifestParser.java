/*
 * Reads the package description bundled in an install archive: readManifest extracts the
 * mainifest.dat entry into xarDir, reads it as UTF-8 text, passes it through
 * ManifestDecoder.decode and then ManifestDecryptor.decrypt, interprets the resulting bytes as GBK
 * and maps the JSON onto an ApkInfo. isExternalApk separately inspects an APK's meta-data through
 * PackageManager.
 */
package app.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.model.ApkInfo;
import app.task.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestParser {

    // An archive counts as external unless its "kyx_external" meta-data is "no"
    public static boolean isExternalApk(String arcPath, Context context) {
        // Defaults to external; a missing meta-data bundle, a missing key or any failure, such as
        // getPackageArchiveInfo returning null for an unreadable archive, leaves it true, and only
        // the exact value "no" turns it off.
        boolean isExternal = true;
        try {
            Bundle appMetadata = context.getPackageManager().getPackageArchiveInfo(arcPath, PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (appMetadata != null) {
                String metadata = appMetadata.getString("kyx_external");
                if (metadata != null) {
                    if (metadata.equals("no")) {
                        isExternal = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExternal;
    }

    public static ApkInfo readManifest(File xarDir, File zipArc, ProgressListener pl) throws FileNotFoundException, UnsupportedEncodingException, JSONException {
        File manifestFile = new File(xarDir.getAbsolutePath() + "/mainifest.dat");
        ZipExtractor.extractEntry(zipArc, "mainifest.dat", manifestFile.getAbsolutePath(), pl);
        // The order matters: the text must be decoded before decryption, and only the decrypted
        // bytes are treated as GBK.
        return parseManifest(new String(ManifestDecryptor.decrypt(ManifestDecoder.decode(FileUtils.readFileToString(manifestFile.getAbsolutePath()))), "gbk"));
    }

    private static ApkInfo parseManifest(String content) throws JSONException {
        ApkInfo apkInfo = new ApkInfo();
        // Every field except gpkVersion is read with a getX call, so a missing section or key
        // throws JSONException and no ApkInfo is returned.
        JSONObject manifestJson = new JSONObject(content);
        JSONObject gpkBaseInfo = manifestJson.getJSONObject("gpkBaseInfo");
        apkInfo.setCpuType(gpkBaseInfo.getString("cpuType"));
        apkInfo.setSdkVersion(gpkBaseInfo.getInt("sdkVersion"));
        apkInfo.setScreenDensity(gpkBaseInfo.getString("screenDensity"));
        JSONObject dataValidation = manifestJson.getJSONObject("dataValidation");
        // Read as long because a CRC32 is an unsigned 32-bit value; 4294967295 fits a long but not
        // an int.
        apkInfo.setApkCrc32(dataValidation.getLong("apkCRC32"));
        JSONObject dataBaseInfo = manifestJson.getJSONObject("dataBaseInfo");
        // Line breaks are removed so a copy path split across lines becomes one path.
        apkInfo.setCopyPath(dataBaseInfo.getString("copyPath").replace("\n", ""));
        JSONObject apkBaseInfo = manifestJson.getJSONObject("apkBaseInfo");
        apkInfo.setAppName(apkBaseInfo.getString("appName"));
        apkInfo.setAppSize(apkBaseInfo.getLong("appSize"));
        apkInfo.setPackageName(apkBaseInfo.getString("packageName"));
        apkInfo.setVersionName(apkBaseInfo.getString("versionName"));
        // optString yields an empty string when gpkVersion is absent, so both absent and empty
        // values mark the format "old".
        if (TextUtils.isEmpty(manifestJson.optString("gpkVersion"))) {
            apkInfo.setGpkVersion("old");
        }else {
            apkInfo.setGpkVersion("new");
        }
        apkInfo.setVersionCode(apkBaseInfo.getInt("versionCode"));
        return apkInfo;
    }
}
