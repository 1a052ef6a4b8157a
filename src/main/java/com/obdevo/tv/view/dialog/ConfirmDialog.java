package com.obdevo.tv.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdevo.tv.R;

/**
 * A question with a confirm button and an optional cancel button (none when cancelText is
 * null). Cancel closes the dialog; the caller sets the confirm button's action.
 */
public class ConfirmDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;

    public ConfirmDialog(Context context, String message, String cancelText, String confirmText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        confirmButton = (Button) findViewById(R.id.dialog_confirm);
        confirmButton.setText(confirmText);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        if (cancelText == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
    }

    public Button getConfirmButton() {
        return confirmButton;
    }
}
