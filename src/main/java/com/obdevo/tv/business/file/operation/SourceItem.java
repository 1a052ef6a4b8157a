package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.category.FileInfo;

/**
 * One item handed to FileOperationManager: the file and the path it goes to (none for delete).
 */
public class SourceItem {
    public FileInfo file;
    public String targetPath;
}
