/*
 * start passes the category as its enum name plus the path as intent extras. initViews turns these
 * back into a title and a FileOperateFragment. The activity holds no file state of its own; it
 * forwards MENU and BACK to that fragment, which must therefore exist before keys arrive.
 */
package com.obdevo.tv.view.fileop;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.obdevo.tv.R;
import com.obdevo.tv.view.BaseActivity;
import com.obdevo.tv.view.model.FileCategory;

/**
 * Hosts the file screen for a folder or a media category; MENU opens the operations menu and
 * BACK goes up a folder first.
 */
public class FileOperateActivity extends BaseActivity {
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_PATH = "path";

    FileOperateFragment fragment;

    public static void start(Context context, FileCategory category, String path) {
        Intent intent = new Intent(context, FileOperateActivity.class);
        // Stored by name, so initViews restores it with valueOf. A name that matches no
        // FileCategory constant would throw there.
        intent.putExtra(EXTRA_CATEGORY, category.name());
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_operate;
    }

    @Override
    protected void initViews() {
        FileCategory category = FileCategory.valueOf(getIntent().getStringExtra(EXTRA_CATEGORY));
        setTopTitle(titleOf(category));
        fragment = (FileOperateFragment) getSupportFragmentManager().findFragmentById(R.id.file_fragment);
        // A fragment already in the container, such as one restored after recreation, is reused; a
        // new one is created only when none is found.
        if (fragment == null) {
            fragment = FileOperateFragment.newInstance(category, getIntent().getStringExtra(EXTRA_PATH));
            // commitNow runs the transaction immediately, so the fragment field is attached before
            // onKeyDown or onBackPressed can use it.
            getSupportFragmentManager().beginTransaction().add(R.id.file_fragment, fragment).commitNow();
        }
    }

    private static int titleOf(FileCategory category) {
        switch (category) {
            case Video:
                return R.string.file_title_video;
            case Audio:
                return R.string.file_title_audio;
            case Image:
                return R.string.file_title_image;
            case Apk:
                return R.string.file_title_apk;
            case Lan:
                return R.string.file_title_lan;
            // Any category not listed above, File included, falls back to the generic file title.
            default:
                return R.string.file_title_file;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            fragment.showOperationMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // goBack returns false only when the fragment has nothing left to undo; only then does the
        // activity close as usual.
        if (!fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
