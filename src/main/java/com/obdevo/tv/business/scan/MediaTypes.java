/*
 * Gives each supported file format a small integer id and maps lower-case extensions to an id and
 * a MIME type. Ids come from a counter in declaration order, so audio, video and image formats
 * each fill a contiguous block, and isAudio, isVideo and isImage test these blocks by range. The
 * static block registers the extensions once both maps exist, and the path helpers look up the
 * text after the last dot.
 */
package com.obdevo.tv.business.scan;

import java.util.HashMap;
import java.util.Locale;

public class MediaTypes
{

/**
 * Ids start at 0, because the counter's declaration below runs after these constants and they read
 * its int default. MP3 is 0, FLAC 12, MP4 13, M2TS 29, videoEnd 30, JPEG 31, WEBP 36 and CSS 42. A
 * constant added inside a block shifts every id after it and joins that block's range.
 */
public static final int MP3 = nextId();
    private static final int audioRangeStart = MP3;
    public static final int M4A = nextId();
    public static final int WAV = nextId();
    public static final int WMA = nextId();
    public static final int OGG = nextId();

    public static final int AAC = nextId();
    public static final int AC3 = nextId();
    public static final int APE = nextId();
    public static final int MP2 = nextId();

    public static final int MPA = nextId();
    public static final int M1A = nextId();
    public static final int M2A = nextId();
    public static final int FLAC = nextId();

    /**
     * Audio covers ids 0 to 12 inclusive.
     */
    private static final int audioRangeEnd = FLAC;
    public static final int MP4 = nextId();
    private static final int videoRangeStart = MP4;
    public static final int M4V = nextId();
    public static final int THREE_GP = nextId();

    public static final int THREE_G2 = nextId();
    public static final int WMV = nextId();
    public static final int ASF = nextId();
    public static final int MKV = nextId();


    public static final int AVI = nextId();
    public static final int FLV = nextId();
    public static final int WM = nextId();
    public static final int RM = nextId();


    public static final int RMVB = nextId();
    public static final int MOV = nextId();
    public static final int WEBM = nextId();
    public static final int TS = nextId();


    public static final int TP = nextId();
    public static final int M2TS = nextId();
    public static final int videoEnd = nextId();

    /**
     * Video covers ids 13 to 30 inclusive, so isVideo also accepts videoEnd's id.
     */
    private static final int videoRangeEnd = videoEnd;

    public static final int JPEG = nextId();
    private static final int imageRangeStart = JPEG;
    public static final int GIF = nextId();
    public static final int PNG = nextId();
    public static final int BMP = nextId();
    public static final int WBMP = nextId();
    public static final int WEBP = nextId();

    /**
     * Images cover ids 31 to 36; APK and the ids after it fall in no range.
     */
    private static final int imageRangeEnd = WEBP;

    public static final int APK = nextId();
    public static final int GPK = nextId();

    // subtitle
    public static final int SRT = nextId();

    // html type
    public static final int HTML = nextId();
    public static final int JS = nextId();
    public static final int CSS = nextId();

    /**
     * register creates one instance per extension, so jpg and jpeg give equal ids but separate
     * objects.
     */
    public static class MediaType
    {

        public final int typeId;
        public final String mimeType;

        MediaType(int typeId, String mimeType)
        {
            this.typeId = typeId;
            this.mimeType = mimeType;
        }

    }

    /**
     * Keyed by lower-case extension without the dot; registering the same key again replaces the
     * earlier entry.
     */
    private static HashMap<String, MediaType> extensionMap = new HashMap<String, MediaType>();
    /**
     * Keyed by id, so when several extensions share an id the last registration wins: MP4 is
     * registered under mp4, then mpg and mpeg, and ends up mapped to video/mpeg.
     */
    private static final HashMap<Integer, String> mimeTypeMap = new HashMap<Integer, String>();
    private static int nextId = 0;

    /**
     * Post-increment returns the current value, then advances the counter.
     */
    static int nextId()
    {
        return nextId++;
    }

    static void register(String key, int mediaType, String mimeType)
    {
        extensionMap.put(key, new MediaType(mediaType, mimeType));
        mimeTypeMap.put(mediaType, mimeType);
    }

    public static boolean isAudio(int type)
    {
        return type >= audioRangeStart && type <= audioRangeEnd;
    }

    public static boolean isVideo(int type)
    {
        return type >= videoRangeStart && type <= videoRangeEnd;
    }

    public static boolean isImage(int type)
    {
        return type >= imageRangeStart && type <= imageRangeEnd;
    }

    public static boolean isImageFile(String path)
    {
        MediaType mediaType = getMediaTypeByPath(path);
        if (mediaType != null && isImage(mediaType.typeId))
        {
            return true;
        }

        return false;
    }

    public static boolean isApk(int type)
    {
        return type == APK;
    }

    public static boolean isGpk(int type)
    {
        return type == GPK;
    }

    public static boolean isVideoFile(String path)
    {
        MediaType mediaType = getMediaTypeByPath(path);
        return mediaType != null && isVideo(mediaType.typeId);
    }

    public static boolean isGpkFile(String path)
    {
        MediaType mediaType = getMediaTypeByPath(path);
        return mediaType != null && isGpk(mediaType.typeId);
    }

    public static boolean isApkFile(String path)
    {
        MediaType mediaType = getMediaTypeByPath(path);
        if (mediaType != null && isApk(mediaType.typeId))
        {
            return true;
        }

        return false;
    }

    /**
     * Uses the text after the last dot, lowercased with Locale.ROOT so the device locale cannot
     * change it. /mnt/usb/Clip.MKV gives mkv and so MKV; a.tar.gz looks up gz. A path with no dot,
     * or an unregistered extension, gives null, and a null path throws.
     */
    public static MediaType getMediaTypeByPath(String path)
    {
        int index = path.lastIndexOf(".");
        if (index < 0)
        {
            return null;
        }

        return extensionMap.get(path.substring(index + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * Expects the extension without its dot; .mp4 finds nothing.
     */
    public static MediaType getMediaTypeByName(String extension)
    {
        return extensionMap.get(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs after both maps are created, because static initialisers run in textual order.
     */
    static
    {
        register("wav", MediaTypes.WAV, "audio/x-wav");
        register("wma", MediaTypes.WMA, "audio/x-ms-wma");
        register("mp3", MediaTypes.MP3, "audio/mpeg");
        register("aac", MediaTypes.AAC, "audio/*");
        register("flac", MediaTypes.FLAC, "audio/*");
        register("ape", MediaTypes.APE, "audio/*");
        register("ac3", MediaTypes.AC3, "audio/*");
        register("ogg", MediaTypes.OGG, "audio/ogg");
        register("m4a", MediaTypes.M4A, "audio/mp4");
        register("mp2", MediaTypes.MP2, "audio/*");
        register("mpa", MediaTypes.MPA, "audio/*");
        register("m1a", MediaTypes.M1A, "audio/*");
        register("m2a", MediaTypes.M2A, "audio/*");


        register("avi", MediaTypes.AVI, "video/avi");
        register("mp4", MediaTypes.MP4, "video/mp4");
        register("mkv", MediaTypes.MKV, "video/*");
        register("wmv", MediaTypes.WMV, "video/x-ms-wmv");
        register("flv", MediaTypes.FLV, "video/*");
        register("asf", MediaTypes.ASF, "video/x-ms-asf");
        register("3gp", MediaTypes.THREE_GP, "video/3gpp");
        register("m4v", MediaTypes.M4V, "video/mp4");

        // mpg and mpeg reuse MP4's id, so they count as video and report typeId MP4 with MIME
        // video/mpeg.
        register("mpg", MediaTypes.MP4, "video/mpeg");
        register("mpeg", MediaTypes.MP4, "video/mpeg");

        register("wm", MediaTypes.WM, "video/*");
        register("rm", MediaTypes.RM, "video/*");
        register("rmvb", MediaTypes.RMVB, "video/*");
        register("mov", MediaTypes.MOV, "video/*");
        register("3gpp", MediaTypes.THREE_GP, "video/3gpp");
        register("3g2", MediaTypes.THREE_G2, "video/3gpp2");
        register("3gpp2", MediaTypes.THREE_G2, "video/3gpp2");
        register("webm", MediaTypes.WEBM, "video/webm");
        register("ts", MediaTypes.TS, "video/*");

        register("tp", MediaTypes.TP, "video/*");
        register("m2ts", MediaTypes.M2TS, "video/*");

        register("jpg", MediaTypes.JPEG, "image/jpeg");
        register("jpeg", MediaTypes.JPEG, "image/jpeg");
        register("gif", MediaTypes.GIF, "image/gif");
        register("png", MediaTypes.PNG, "image/png");
        register("bmp", MediaTypes.BMP, "image/x-ms-bmp");
        register("wbmp", MediaTypes.WBMP, "image/vnd.wap.wbmp");
        register("webp", MediaTypes.WEBP, "image/webp");

        register("apk", MediaTypes.APK, "application/vnd.android.package-archive");
        // gpk shares the apk MIME type but keeps its own id, so isApk and isGpk tell the two
        // apart.
        register("gpk", MediaTypes.GPK, "application/vnd.android.package-archive");

        register("srt", MediaTypes.SRT, "application/x-subrip");

        register("html", MediaTypes.HTML, "text/html");
        register("xhtml", MediaTypes.HTML, "text/html");
        register("htm", MediaTypes.HTML, "text/html");

        // These server-page extensions share the HTML id and MIME type.
        register("aspx", MediaTypes.HTML, "text/html");
        register("php", MediaTypes.HTML, "text/html");
        register("jsp", MediaTypes.HTML, "text/html");
        register("js", MediaTypes.JS, "text/javascript");

        register("css", MediaTypes.CSS, "text/css");
    }


}
