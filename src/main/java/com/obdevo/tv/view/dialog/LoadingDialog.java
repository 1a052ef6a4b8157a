/*
 * showDialog creates the dialog and shows it in one step. The caller then pushes percentages into
 * it with updateProgress and ends it with close.
 */
package com.obdevo.tv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdevo.tv.R;

/** A message with a progress bar (0..100), e.g. while the app update downloads. */
public class LoadingDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView percentText;

    LoadingDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // BACK cannot dismiss it, so it stays up until close is called.
        setCancelable(false);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        percentText = (TextView) findViewById(R.id.loading_percent);
    }

    public static LoadingDialog showDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();
        return dialog;
    }

    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // The label repeats the bar's value, e.g. 42 becomes "42%".
        percentText.setText(percent + "%");
    }

    public void close() {
        // Checking isShowing first means close can be called more than once, or after the dialog
        // is gone.
        if (isShowing()) {
            dismiss();
        }
    }
}
