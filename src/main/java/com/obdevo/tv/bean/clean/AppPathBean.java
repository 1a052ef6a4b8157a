/*
 * Holds one app-junk rule taken from a pipe-separated line. Each field stays null until set,
 * except cleanLogic, which starts as CleanIfUninstall.
 */
package com.obdevo.tv.bean.clean;

import com.obdevo.tv.business.clean.CleanTypes.CleanAction;

/**
 * 应用垃圾规则：名称|包名|路径[|别名[|清理方式]]
 */
public class AppPathBean {
    private String packageName;
    private String appName;
    private String path;
    /**
     * Optional fourth field of the rule line. It stays null when the line has only three fields.
     */
    private String alias;
    /** 没有第5个字段的规则按卸载后清理处理 */
    private CleanAction cleanLogic = CleanAction.CleanIfUninstall;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public CleanAction getCleanLogic() {
        return cleanLogic;
    }

    public void setCleanLogic(CleanAction cleanLogic) {
        this.cleanLogic = cleanLogic;
    }
}
