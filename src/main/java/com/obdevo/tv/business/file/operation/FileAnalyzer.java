/*
 * Walks a batch's root entry before any work starts. analyze picks a lister by path type, checks
 * that a local root exists and fills in the root's target. For copy and cut it then recurses depth
 * first, so every folder precedes its contents in the result. The running flag and the current
 * lister are read from other threads: isRunning reports an analysis in progress, and cancel
 * forwards to the lister, after which analyze returns null.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.category.PathTypes.PathType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a root entry into every entry its batch processes: a copied folder comes first and its
 * children follow it, each with its target built under the folder's target. Counts the files,
 * folders and bytes into the batch's status.
 */
class FileAnalyzer {
    private volatile boolean running;
    private FileListOperation lister;

    List<FileEntry> analyze(FileEntry root, TaskBatch batch) throws IOException {
        running = true;
        try {
            OpType type = batch.opType;
            // SMB paths are listed through DirectoryListing and skip the local existence and
            // rename checks below.
            boolean lan = PathTypes.getPathType(root.getSourcePath()) == PathType.SMB;
            lister = lan ? new DirectoryListing() : new LocalListing();
            List<FileEntry> result = new ArrayList<FileEntry>();
            // Only copies go file by file; delete, rename and unzip work on the root itself.
            boolean expand = type == OpType.COPY || type == OpType.CUT;
            if (!lan && !new File(root.getSourcePath()).exists()) {
                throw new IOException("file not found: " + root.getSourcePath());
            }
            // For delete, rename and unzip the type passed is null, so LocalListing only fills in
            // the root's name and folder flag and lists nothing.
            List<FileEntry> children = lister.listChildren(root, expand ? type : null);
            if (root.target != null) {
                // A missing target name is taken from the target path, and the target takes the
                // source's folder flag.
                root.target.name = root.target.name != null ? root.target.name : PathUtils.getFileName(root.getTargetPath());
                root.target.directory = root.source.directory;
                // A rename onto a name that is taken is refused once the analysis is done.
                if (type == OpType.RENAME && !lan && new File(root.getTargetPath()).exists()) {
                    // The error is only recorded; the entry list is still built and returned.
                    batch.status.setError(ErrorCode.EXIST_SAME_FILE);
                }
            }
            add(root, result, batch.status);
            if (expand) {
                expand(root, children, result, batch.status, type);
            }
            // A cancel during the walk discards the partial list, so the caller gets null rather
            // than a short batch.
            return lister.cancelled ? null : result;
        } finally {
            running = false;
        }
    }

    private void expand(FileEntry parent, List<FileEntry> children, List<FileEntry> result, TaskStatus status,
            OpType type) throws IOException {
        if (children == null) {
            return;
        }
        for (FileEntry child : children) {
            if (lister.cancelled) {
                return;
            }
            child.parent = parent;
            // Children are listed before the entry is added because listing fills in the name,
            // folder flag and size that add counts.
            List<FileEntry> grandChildren = lister.listChildren(child, type);
            add(child, result, status);
            expand(child, grandChildren, result, status, type);
        }
    }

    private void add(FileEntry entry, List<FileEntry> result, TaskStatus status) {
        entry.selected = true;
        if (entry.source.directory) {
            // Folders add to the count but not to the bytes. A folder holding files of 10 and 20
            // bytes gives one folder, two files and 30 bytes.
            status.setDirCount(status.getDirCount() + 1);
        } else {
            status.setFileCount(status.getFileCount() + 1);
            status.setTotalBytes(status.getTotalBytes() + entry.source.size);
        }
        result.add(entry);
    }

    boolean isRunning() {
        return running;
    }

    void cancel() {
        // Read into a local so the null check and the call see the same lister.
        FileListOperation l = lister;
        if (l != null) {
            l.cancel();
        }
    }

    /**
     * Free bytes on the volume that holds path; a path that does not exist yet counts by its
     * nearest existing parent.
     */
    static long getFreeSpace(String path) {
        if (PathTypes.getPathType(path) == PathType.SMB) {
            return DirectoryListing.getMaxSize(path);
        }
        File f = new File(path);
        // Walks up to the nearest existing ancestor: for /a/b/new.txt where only /a exists, the
        // space on /a's volume is returned. With no existing ancestor the result is 0.
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : f.getUsableSpace();
    }

    /**
     * Lists local folders.
     */
    static class LocalListing extends FileListOperation {
        @Override
        protected void cancel() {
            cancelled = true;
        }

        @Override
        protected List<FileEntry> listChildren(FileEntry item, OpType operationType) {
            FileInfo entry = item.source;
            File file = new File(entry.path);
            entry.name = file.getName();
            entry.directory = file.isDirectory();
            if ((operationType == OpType.COPY || operationType == OpType.CUT) && !entry.directory) {
                entry.size = file.length();
            }
            // A null type or a plain file lists nothing. listFiles also gives null for an
            // unreadable folder, which ends the walk at that folder.
            File[] files = entry.directory && operationType != null ? file.listFiles() : null;
            if (files == null) {
                return null;
            }
            List<FileEntry> children = new ArrayList<FileEntry>(files.length);
            String targetParent = resolveTarget(item.getTargetPath());
            for (File f : files) {
                FileEntry e = new FileEntry();
                FileInfo source = new FileInfo();
                source.name = f.getName();
                source.path = f.getPath();
                source.directory = f.isDirectory();
                e.source = source;
                if (targetParent != null) {
                    FileInfo target = new FileInfo();
                    target.name = source.name;
                    target.directory = source.directory;
                    // Each child's target is its own name joined under the resolved target folder,
                    // so the source tree is mirrored. When no target folder resolves, the children
                    // get no target.
                    target.path = PathUtils.join(targetParent, target.name, false);
                    e.target = target;
                }
                children.add(e);
            }
            return children;
        }
    }
}
