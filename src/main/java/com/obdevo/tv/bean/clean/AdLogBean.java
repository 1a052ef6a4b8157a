/*
 * Holds one ad-log rule, a name and a path, as split from a rule line of the form name|path.
 */
package com.obdevo.tv.bean.clean;

/**
 * 广告日志规则：名称|路径
 */
public class AdLogBean {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
