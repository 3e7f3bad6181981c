package com.almelix.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.almelix.kafeiji.R;

/**
 * Loading dialog: a spinner and a line of text (layout loading). Each call of getMyDialog makes a
 * new dialog for the given context; it cannot be cancelled by the back key or an outside touch.
 */
public class MyDialog extends Dialog {

    private TextView tipTextView;

    private MyDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.loading);
        tipTextView = (TextView) findViewById(R.id.tipTextView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static MyDialog getMyDialog(Context context) {
        return new MyDialog(context);
    }

    /** Sets the text under the spinner and returns this dialog. */
    public MyDialog setMessage(String message) {
        tipTextView.setText(message);
        return this;
    }
}
