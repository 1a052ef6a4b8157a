/*
 * Keeps one current location: a folder path, or a media category plus an optional bucket. refresh
 * lists that location with an SMB, local-folder or category loader, and item clicks and goBack
 * move the location forward and back. Menu actions resolve their target items on listTasks, then
 * hand paste, delete, rename and unzip to the shared FileOperationManager. The manager's start and
 * finish callbacks post back to the UI thread, which drives the progress dialog and a watcher
 * thread. The clipboard fields are static, so they outlive any one screen.
 */
package com.obdevo.tv.view.fileop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevo.tv.GlobalApplication;
import com.obdevo.tv.R;
import com.obdevo.tv.business.TaskManager;
import com.obdevo.tv.business.category.CategoryLoader;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.UploadService;
import com.obdevo.tv.business.category.FileOpener;
import com.obdevo.tv.business.category.PathTypes;
import com.obdevo.tv.business.file.FileSorter;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;
import com.obdevo.tv.business.file.operation.FileOperationManager;
import com.obdevo.tv.business.file.operation.SourceItem;
import com.obdevo.tv.business.scan.MediaScanner.ScanType;
import com.obdevo.tv.business.settings.FeatureFlags;
import com.obdevo.tv.business.smb.LanFile;
import com.obdevo.tv.business.smb.SmbService;
import com.obdevo.tv.business.smb.VideoService;
import com.obdevo.tv.util.PathUtils;
import com.obdevo.tv.util.ToastUtil;
import com.obdevo.tv.view.adapter.FileGridAdapter;
import com.obdevo.tv.view.adapter.FileListAdapter;
import com.obdevo.tv.view.adapter.FileSelectGridAdapter;
import com.obdevo.tv.view.adapter.FileSelectListAdapter;
import com.obdevo.tv.view.adapter.PopupMenuAdapter;
import com.obdevo.tv.view.dialog.ConfirmDialog;
import com.obdevo.tv.view.dialog.SmbLoginDialog;
import com.obdevo.tv.view.model.FileCategory;
import com.obdevo.tv.view.model.PopupMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file screen: a folder (local or LAN) or a media category in a list or a grid, with the
 * operations menu (MENU key): new folder, select, copy, cut, paste, delete, rename, unzip.
 */
public class FileOperateFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_PATH = "path";

    /**
     * Action codes carried by PopupMenuItem and dispatched in runOperation. showOperationMenu
     * offers only the ones that fit the focused row.
     */
    static final int MENU_NEW_FOLDER = 0;
    static final int MENU_SELECT = 1;
    static final int MENU_COPY = 2;
    static final int MENU_CUT = 3;
    static final int MENU_PASTE = 4;
    static final int MENU_DELETE = 5;
    static final int MENU_RENAME = 6;
    static final int MENU_UNZIP = 7;

    /** What the clipboard items are for: COPY or CUT (DELETE while a delete is being confirmed). */
    static OpType clipboardOpType;
    /**
     * Static, so items copied or cut on one file screen can be pasted on another opened later.
     * runOperation and resetAfterOperation empty or refill it.
     */
    static List<FileInfo> clipboardItems = new ArrayList<FileInfo>();

    /**
     * Static, so every file screen shares this one runner for folder listings and selection
     * lookups.
     */
    static final TaskManager listTasks = new TaskManager() {
    };

    /**
     * Set by the first start callback, so a second callback does not spawn another watcher.
     */
    Thread watcherThread;
    String currentPath;
    FileCategory category;
    /**
     * Name of the row to reselect after the next listing, e.g. the folder just left or a pasted or
     * renamed item. While it is set, showResults does not jump to the first row.
     */
    String pendingSelectName;
    /**
     * Whichever of listView or gridView is visible; focus, selection and getFocusedItem all read
     * from it.
     */
    AbsListView listController;
    /**
     * The rows on screen, replaced wholesale by each showResults and given to the adapter.
     */
    List<FileInfo> fileList = new ArrayList<FileInfo>();
    /** The picture or video folder open in a media category; null on the folder list. */
    String bucketName;
    /** The open bucket is a LAN video folder (a row of VideoService.listAllVideos). */
    boolean lanBucket;
    /**
     * The path the screen opened on; goBack never climbs above it.
     */
    String rootPath;
    /**
     * While true, the adapters show tick boxes and clicks toggle FileInfo.selected instead of
     * opening items.
     */
    boolean selectMode;

    private ListView listView;
    private GridView gridView;
    private TextView pathView;
    private TextView emptyView;
    private FileGridAdapter adapter;
    /**
     * Non-null only while the operation progress dialog is up; onOperationStart and updateProgress
     * check it.
     */
    Dialog progressDialog;
    TextView progressMessage;
    ProgressBar progressBar;
    Dialog menuDialog;

    public static FileOperateFragment newInstance(FileCategory category, String path) {
        FileOperateFragment fragment = new FileOperateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category.name());
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_operate, container, false);
        // The category arrives as its enum name, so valueOf restores it.
        category = FileCategory.valueOf(getArguments().getString(ARG_CATEGORY));
        rootPath = getArguments().getString(ARG_PATH);
        currentPath = rootPath;
        pathView = (TextView) view.findViewById(R.id.file_path);
        emptyView = (TextView) view.findViewById(R.id.file_empty);
        listView = (ListView) view.findViewById(R.id.file_list);
        gridView = (GridView) view.findViewById(R.id.file_grid);
        listView.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);
        // The adapter and listController must exist before refresh, because showResults writes
        // into them.
        setupAdapter();
        refresh();
        return view;
    }

    public FileOperationManager getOperationManager() {
        return FileOperationManager.getInstance();
    }

    boolean isFolderCategory() {
        // Categories browsed by folder path rather than from the media index. Only these get new
        // folder, paste, folder climbing and a path in the path bar.
        return category == FileCategory.File || category == FileCategory.Remote || category == FileCategory.Lan;
    }

    private ScanType scanType() {
        switch (category) {
            case Video:
                return ScanType.Video;
            case Audio:
                return ScanType.Audio;
            case Image:
                return ScanType.Image;
            // Any category not listed, Apk included, maps to the APK scan type.
            default:
                return ScanType.Apk;
        }
    }

    /** List or grid (the view mode setting), with tick boxes while selecting. */
    void setupAdapter() {
        // View mode 1 means grid; any other value means list.
        boolean grid = FeatureFlags.getViewMode() == 1;
        Context ctx = getActivity();
        if (grid) {
            adapter = selectMode ? new FileSelectGridAdapter(ctx) : new FileGridAdapter(ctx);
            listController = gridView;
        } else {
            adapter = selectMode ? new FileSelectListAdapter(ctx) : new FileListAdapter(ctx);
            listController = listView;
        }
        listView.setVisibility(grid ? View.GONE : View.VISIBLE);
        gridView.setVisibility(grid ? View.VISIBLE : View.GONE);
        // The position is read from the view chosen above before its adapter is replaced, so
        // toggling select mode keeps the focused row. A value of -1, nothing selected, skips the
        // restore.
        int position = listController.getSelectedItemPosition();
        adapter.setItems(fileList);
        listController.setAdapter(adapter);
        if (position >= 0) {
            listController.setSelection(position);
        }
    }

    /** Lists the current folder or category again; pendingSelectName is selected afterwards. */
    public void refresh() {
        ListResultHandler handler = new ListResultHandler(this);
        FileSorter.FileFilterType sort = FileSorter.FileFilterType.name;
        // SMB paths are checked before the category, because a folder category may point into the
        // LAN. This callback is inline rather than a ListResultHandler so that it can react to an
        // auth error.
        if (isSmb(currentPath)) {
            SmbService.getInstance().listFilesAsync(currentPath, sort, new TaskManager.Callback<SmbService.FileListResult>() {
                @Override
                public void onResult(SmbService.FileListResult result) {
                    // An auth error opens the login dialog for the host parsed from the path, and
                    // a successful login runs refresh again. A null result shows as an empty list,
                    // and a detached fragment drops it in showResults.
                    if (result != null && result.status == SmbService.ConnectState.AuthError && getActivity() != null) {
                        new SmbLoginDialog(getActivity(), LanFile.parseIp(currentPath), new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        }).show();
                    } else {
                        showResults(result != null ? result.files : null);
                    }
                }
            });
        } else if (isFolderCategory()) {
            listTasks.execute(new FolderListTask(currentPath), handler);
        } else if (category == FileCategory.Video || category == FileCategory.Image) {
            // Video and Image first show a list with no bucket chosen. Inside a bucket, LAN
            // buckets load from VideoService and local ones from CategoryLoader, each given that
            // single bucket name.
            if (bucketName == null) {
                CategoryLoader.getInstance().loadCategoryFiltered(scanType(), sort, null, handler);
            } else if (lanBucket) {
                VideoService.getInstance().loadVideos(scanType(), sort, new String[]{bucketName}, true, handler);
            } else {
                CategoryLoader.getInstance().loadBucketsAsync(scanType(), sort, new String[]{bucketName}, true, handler);
            }
        } else {
            // Audio, Apk and the other non-folder categories list the whole category, with no
            // bucket step.
            CategoryLoader.getInstance().loadCategoryAsync(scanType(), sort, null, handler);
        }
    }

    /**
     * After an operation: selection mode ends and the clipboard holds items (null empties it).
     */
    public void resetAfterOperation(List<FileInfo> items) {
        // Replaces the static clipboard rather than adding to it.
        clipboardItems.clear();
        if (items != null) {
            clipboardItems.addAll(items);
        }
        // Leaving select mode rebuilds the adapter without tick boxes.
        if (selectMode) {
            selectMode = false;
            setupAdapter();
        }
    }

    public void showResults(List<FileInfo> results) {
        // Results can arrive after the fragment has been detached; they are dropped in that case.
        if (getActivity() == null) {
            return;
        }
        // A null list becomes an empty one, so the empty view shows.
        fileList = results != null ? results : new ArrayList<FileInfo>();
        adapter.setItems(fileList);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
        // The path bar shows the bucket name inside a bucket, the current path for folder
        // categories, and nothing otherwise.
        pathView.setText(bucketName != null ? bucketName : isFolderCategory() ? currentPath : "");
        listController.requestFocus();
        // With no name pending, focus goes to the first row. Otherwise the choice is left to
        // PendingSelectRunnable, which is posted to run on the UI thread after this call returns.
        if (TextUtils.isEmpty(pendingSelectName) && !fileList.isEmpty()) {
            listController.setSelection(0);
        }
        listController.post(new PendingSelectRunnable(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo item = fileList.get(position);
        if (selectMode) {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
        } else if (item.type == 1) {
            bucketName = item.name;
            lanBucket = isSmb(item.path);
            refresh();
        } else if (item.directory) {
            currentPath = item.path;
            refresh();
        } else {
            open(item);
        }
    }

    /** Opens a file: LAN media streams, other LAN files are copied here first. */
    void open(FileInfo item) {
        // LAN items go through openMediaOrRun with SmbOpenRunnable as the runnable and the host
        // parsed from the path.
        if (isSmb(item.path)) {
            FileOpener.openMediaOrRun(getActivity(), item, new SmbOpenRunnable(this, item), LanFile.parseIp(item.path));
        } else {
            FileOpener.openFile(getActivity(), item, null);
        }
    }

    /** BACK: ends selection, then goes up a folder; false at the top (the screen closes). */
    public boolean goBack() {
        // Order matters: select mode ends first, then a bucket is left, then the folder climbs.
        // Only when none of these applies does the activity close.
        if (selectMode) {
            runOperation(MENU_SELECT);
            return true;
        }
        if (bucketName != null) {
            // The bucket just left becomes the row to reselect in the bucket list.
            pendingSelectName = bucketName;
            bucketName = null;
            refresh();
            return true;
        }
        // Trailing slashes are trimmed on both sides, so "/sdcard/" and "/sdcard" both count as
        // the root.
        if (isFolderCategory() && currentPath != null && !trimSlash(currentPath).equals(trimSlash(rootPath))) {
            String path = trimSlash(currentPath);
            pendingSelectName = PathUtils.getFileName(path);
            currentPath = path.substring(0, path.lastIndexOf('/') + (isSmb(path) ? 1 : 0));
            refresh();
            return true;
        }
        return false;
    }

    static boolean isSmb(String path) {
        return PathTypes.getPathType(path) == PathTypes.PathType.SMB;
    }

    private static String trimSlash(String path) {
        // A lone "/" is kept as is, because the length must exceed 1.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    FileInfo getFocusedItem() {
        int position = listController.getSelectedItemPosition();
        // Returns null when nothing is focused (-1) or the position is left over from a longer
        // list.
        return position >= 0 && position < fileList.size() ? fileList.get(position) : null;
    }

    /** MENU: the operations that fit the focused item and the folder. */
    public void showOperationMenu() {
        List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
        FileInfo focused = getFocusedItem();
        // Per-item operations need a focused row that is not a bucket.
        boolean files = focused != null && focused.type != 1;
        if (isFolderCategory()) {
            addMenu(items, MENU_NEW_FOLDER, R.drawable.op_new_folder, R.string.operation_new_folder);
        }
        if (files) {
            addMenu(items, MENU_SELECT, R.drawable.op_select, selectMode ? R.string.operation_select_end : R.string.operation_select);
            addMenu(items, MENU_COPY, R.drawable.op_copy, R.string.operation_copy);
            addMenu(items, MENU_CUT, R.drawable.op_cut, R.string.operation_cut);
        }
        // Paste appears only in folder categories and only after a copy or cut; a clipboard left
        // over from DELETE never offers it.
        if (isFolderCategory() && !clipboardItems.isEmpty()
                && (clipboardOpType == OpType.COPY || clipboardOpType == OpType.CUT)) {
            addMenu(items, MENU_PASTE, R.drawable.op_paste, R.string.operation_paste);
        }
        if (files) {
            addMenu(items, MENU_DELETE, R.drawable.op_delete, R.string.operation_delete);
            if (!selectMode) {
                addMenu(items, MENU_RENAME, R.drawable.op_rename, R.string.operation_rename);
            }
            // Unzip needs a single local file ending in ".zip", outside select mode.
            if (!selectMode && !focused.directory && focused.path.endsWith(".zip") && !isSmb(focused.path)) {
                addMenu(items, MENU_UNZIP, R.drawable.op_unzip, R.string.operation_unzip);
            }
        }
        // With no applicable operation, MENU does nothing.
        if (items.isEmpty()) {
            return;
        }
        final Dialog dialog = newDialog(R.layout.dialog_popup_menu);
        ListView menu = (ListView) dialog.findViewById(R.id.popup_menu_list);
        PopupMenuAdapter menuAdapter = new PopupMenuAdapter(getActivity());
        menuAdapter.setItems(items);
        menu.setAdapter(menuAdapter);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The action code comes from the clicked PopupMenuItem rather than the position,
                // because the menu's rows vary with the focus.
                runOperation(((PopupMenuItem) parent.getItemAtPosition(position)).action);
            }
        });
        menuDialog = dialog;
        dialog.show();
    }

    private void addMenu(List<PopupMenuItem> items, int action, int icon, int title) {
        items.add(new PopupMenuItem(action, getResources().getDrawable(icon), getString(title)));
    }

    /**
     * The title feature is requested before the content is set, as Dialog requires.
     */
    Dialog newDialog(int layout) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    void runOperation(int action) {
        // Read once before the switch; copy, cut, delete, rename and unzip all act on this row.
        FileInfo focused = getFocusedItem();
        switch (action) {
            case MENU_NEW_FOLDER:
                new NewFolderTask(this).execute();
                break;
            case MENU_SELECT:
                // This is a toggle. Turning it off clears every tick, so a later copy does not
                // pick up stale selections.
                selectMode = !selectMode;
                if (!selectMode) {
                    for (FileInfo info : fileList) {
                        info.selected = false;
                    }
                }
                setupAdapter();
                break;
            case MENU_COPY:
            case MENU_CUT:
            case MENU_DELETE:
                // Copy, cut and delete share one path. The type is recorded and the clipboard
                // emptied at once, then SelectionTask works out the items on listTasks.
                clipboardOpType = action == MENU_COPY ? OpType.COPY : action == MENU_CUT ? OpType.CUT : OpType.DELETE;
                clipboardItems.clear();
                // The list is copied, so the task iterates its own snapshot even if showResults
                // replaces fileList meanwhile.
                listTasks.execute(new SelectionTask(new ArrayList<FileInfo>(fileList), focused), new OperationResultHandler(this));
                break;
            case MENU_PASTE:
                paste();
                break;
            case MENU_RENAME:
                if (focused != null) {
                    showRenameDialog(focused);
                }
                break;
            case MENU_UNZIP:
                if (focused != null) {
                    String path = focused.path;
                    // Extracts beside the archive into a folder named without the extension, so
                    // "/sdcard/a.zip" unpacks to "/sdcard/a". The four dropped characters are
                    // ".zip", which the menu check guarantees.
                    start(getOperationManager().startOperation(path, path.substring(0, path.length() - 4), OpType.ZIP,
                            new OperationCallback(this)), R.string.unZip_error);
                }
                break;
            default:
                break;
        }
    }

    /** Copies or moves the clipboard items into the current folder. */
    void paste() {
        List<SourceItem> items = new ArrayList<SourceItem>();
        for (FileInfo info : clipboardItems) {
            SourceItem item = new SourceItem();
            item.file = info;
            // Each item keeps its name under the current folder. The last argument is true only
            // for a folder pasted into an SMB path.
            item.targetPath = PathUtils.join(currentPath, info.name, isSmb(currentPath) && info.directory);
            items.add(item);
        }
        // The first clipboard item is reselected afterwards. The menu offers paste only when the
        // clipboard is not empty, so index 0 exists.
        pendingSelectName = clipboardItems.get(0).name;
        start(getOperationManager().startOperations(items, clipboardOpType, new OperationCallback(this)), R.string.tip_paste_failure);
    }

    /**
     * A false return means the manager did not start the operation; only then is the failure toast
     * shown.
     */
    private void start(boolean started, int failure) {
        if (!started) {
            ToastUtil.show(failure);
        }
    }

    /** The selected items (or the focused one) are to be deleted: asks first. */
    public void onDeleteResult(final List<FileInfo> items) {
        // Nothing to delete, or the fragment is detached: no dialog is shown.
        if (items == null || items.isEmpty() || getActivity() == null) {
            return;
        }
        // The message includes the number of items.
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.confirm_delete, items.size()),
                getString(R.string.no), getString(R.string.yes));
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes need only the source file, so no targetPath is set.
                List<SourceItem> sources = new ArrayList<SourceItem>();
                for (FileInfo info : items) {
                    SourceItem item = new SourceItem();
                    item.file = info;
                    sources.add(item);
                }
                start(getOperationManager().startOperations(sources, OpType.DELETE, new OperationCallback(FileOperateFragment.this)),
                        R.string.tip_delete_failure);
            }
        });
        dialog.show();
    }

    /** An empty name is refused here; a name that exists is refused by the rename itself. */
    void showRenameDialog(final FileInfo item) {
        final Dialog dialog = newDialog(R.layout.dialog_file_input);
        final EditText input = (EditText) dialog.findViewById(R.id.file_input);
        input.setText(item.name);
        dialog.findViewById(R.id.file_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces is refused as well.
                if (name.length() == 0) {
                    ToastUtil.show(R.string.tip_rename_empty);
                    return;
                }
                dialog.dismiss();
                // An unchanged name closes the dialog without starting an operation.
                if (name.equals(item.name)) {
                    return;
                }
                String path = trimSlash(item.path);
                // The target is the old parent plus the new name, so "/sdcard/a.txt" renamed to
                // "b.txt" targets "/sdcard/b.txt". A folder's trailing slash is trimmed first, so
                // the parent is found correctly.
                String target = PathUtils.join(path.substring(0, path.lastIndexOf('/')), name, isSmb(path) && item.directory);
                pendingSelectName = name;
                start(getOperationManager().startOperation(item.path, target, OpType.RENAME, new OperationCallback(FileOperateFragment.this)),
                        R.string.tip_rename_failure);
            }
        });
        dialog.show();
    }

    /** From the worker thread, once the operation has started (may come twice). */
    public void onOperationStart() {
        // The UI work is posted to the main thread. The dialog and the watcher are each created
        // only when absent, so a repeated start call adds neither.
        GlobalApplication.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (progressDialog == null) {
                    showProgressDialog(getString(R.string.operation_progress_title), "");
                }
                if (watcherThread == null) {
                    watcherThread = new Thread(new OperationWatcher(FileOperateFragment.this));
                    watcherThread.start();
                }
            }
        });
    }

    /** From the worker thread, once the operation has ended. */
    public void onOperationFinish() {
        // The cleanup is done by OperationFinishedRunnable on the main thread.
        GlobalApplication.post(new OperationFinishedRunnable(this));
    }

    public void showProgressDialog(String title, String msg) {
        if (getActivity() == null) {
            return;
        }
        // Any earlier progress dialog is closed first, so only one is ever up.
        dismissProgressDialog();
        Dialog dialog = newDialog(R.layout.dialog_file_progress);
        // BACK cannot close it. Its cancel button goes to CancelClickListener and gets the initial
        // focus.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.progress_title)).setText(title);
        progressMessage = (TextView) dialog.findViewById(R.id.progress_message);
        progressMessage.setText(msg);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        Button cancel = (Button) dialog.findViewById(R.id.progress_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        progressDialog = dialog;
        dialog.show();
        cancel.requestFocus();
    }

    /** Shows how far the running operation got (UI thread). */
    void updateProgress() {
        // Skipped once the dialog has been dismissed or was never shown.
        if (progressDialog != null) {
            FileOperationManager manager = getOperationManager();
            progressBar.setProgress(manager.getProgress());
            String target = manager.getTargetPath();
            // With an empty target only the source is shown; otherwise the source, a newline and
            // an arrow to the target.
            progressMessage.setText(TextUtils.isEmpty(target) ? manager.getSourcePath()
                    : manager.getSourcePath() + "\n→ " + target);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** From the worker thread: the copy of the LAN file has started; its progress is watched. */
    public void onSmbOpenStart() {
        // Uses the same progress dialog and watcher as the other operations.
        onOperationStart();
    }

    /** The LAN file is copied: opens the local copy. */
    public void onSmbOpenEnd() {
        // Both values are read on the calling thread before posting, from the manager's current
        // operation. getOpenUrl maps its source path to the path that is then opened.
        final String path = SmbService.getInstance().getOpenUrl(getOperationManager().getSourcePath());
        final boolean success = getOperationManager().isSuccessful();
        GlobalApplication.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // The progress dialog closes either way. The copy is opened only on success and
                // only while the fragment is attached.
                if (success && getActivity() != null) {
                    FileInfo copy = new FileInfo();
                    copy.path = path;
                    copy.name = PathUtils.getFileName(path);
                    FileOpener.openFile(getActivity(), copy, null);
                }
            }
        });
    }

    /** Lists a local folder, folders first, by name. */
    static class FolderListTask implements TaskManager.Task<List<FileInfo>> {
        final String path;

        FolderListTask(String path) {
            this.path = path;
        }

        @Override
        public List<FileInfo> call() {
            // The folder's entries, sorted by name.
            List<FileInfo> result = UploadService.getInstance().listFiles(path, FileSorter.FileFilterType.name, null);
            for (FileInfo info : result) {
                // Child counts come from File.list, which returns null for a folder it cannot
                // read; such folders count 0, as do files.
                String[] children = info.directory ? new File(info.path).list() : null;
                info.childCount = children != null ? children.length : 0;
            }
            return result;
        }
    }

    /** The ticked items, or the focused one when none is ticked. */
    static class SelectionTask implements TaskManager.Task<List<FileInfo>> {
        final List<FileInfo> items;
        final FileInfo focused;

        SelectionTask(List<FileInfo> items, FileInfo focused) {
            this.items = items;
            this.focused = focused;
        }

        @Override
        public List<FileInfo> call() {
            List<FileInfo> selected = new ArrayList<FileInfo>();
            for (FileInfo info : items) {
                // Bucket rows (type 1) are never included, even when ticked.
                if (info.selected && info.type != 1) {
                    selected.add(info);
                }
            }
            // Falls back to the focused row when nothing is ticked.
            if (selected.isEmpty() && focused != null && focused.type != 1) {
                selected = new ArrayList<FileInfo>(Arrays.asList(focused));
            }
            // Returns null rather than an empty list when there is nothing to act on.
            return selected.isEmpty() ? null : selected;
        }
    }
}
