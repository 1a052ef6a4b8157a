/*
 * File information for an APK or GPK archive, with an install state derived from comparing the
 * archive's version code to the installed package of the same name. Both updateStatus overloads
 * bind the file, record its package name and apply the same comparison.
 */
package com.obdevo.tv.business.app;

import com.obdevo.tv.bean.category.ApkFileBean;
import com.obdevo.tv.bean.category.GpkFileBean;
import com.obdevo.tv.business.category.FileInfo;

public class InstallStatus extends FileInfo {

	public String packageName;
	/**
	 * Stays as it was when the package is not installed, because updateStatus changes it only when
	 * an installed package is found.
	 */
	public InstallState state = InstallState.Normal;
	
	public enum InstallState {
		Normal, New, Old, Install;
	}
	
	public void updateStatus(ApkFileBean apkFile) {
		bindFile(apkFile);
		packageName = apkFile.getPackageName();
		
		InstalledApp app = PackageBusiness.getInstance().getPackage(apkFile.getPackageName());
		if(app != null) {
			// With version code 10 installed, an archive with 12 gives New, 10 gives Install and 8
			// gives Old.
			if(apkFile.getVersionCode() > app.versionCode) {
				state = InstallState.New;
			}else if(apkFile.getVersionCode() == app.versionCode) {
				state = InstallState.Install;
			}else {
				state = InstallState.Old;
			}
		}
	}
	
	public void updateStatus(GpkFileBean gpkFile) {
		bindFile(gpkFile);
		packageName = gpkFile.getPackageName();
		
		InstalledApp app = PackageBusiness.getInstance().getPackage(gpkFile.getPackageName());
		if(app != null) {
			if(gpkFile.getVersionCode() > app.versionCode) {
				state = InstallState.New;
			}else if(gpkFile.getVersionCode() == app.versionCode) {
				state = InstallState.Install;
			}else {
				state = InstallState.Old;
			}
		}
	}
}
