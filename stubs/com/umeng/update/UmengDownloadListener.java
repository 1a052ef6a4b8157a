// Stand-in for the Umeng update SDK's download listener (the SDK is not served by a registry):
// the callbacks the app's silent self-update dialog implements. No update download runs here.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
