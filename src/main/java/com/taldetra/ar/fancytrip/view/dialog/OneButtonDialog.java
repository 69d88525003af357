/*
 * Alert dialog with a title and one button. The constructors set the title and, optionally, a
 * button label or a click listener. onCreate inflates the layout, then findView applies the label
 * and listener. With no listener, the button dismisses the dialog through this class's onClick. A
 * supplied listener replaces that, so closing the dialog is then up to the caller.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;

public class OneButtonDialog extends Dialog implements View.OnClickListener {

    private TextView AlertTitle;

    private TextView AlertBtn;


    private String title;
    /**
     * Null keeps the button text that the layout defines.
     */
    private String confirm = null;
    private View.OnClickListener onClickListener = null;

    public OneButtonDialog(Context context, String title) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.title = title;

    }

    public OneButtonDialog(Context context, String title, String confirm) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.title = title;
        this.confirm = confirm;

    }

    public OneButtonDialog(Context context, String title, View.OnClickListener onClickListener) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.title = title;
        // A null listener leaves the field null, so findView falls back to this dialog's own
        // dismiss handler.
        if (onClickListener != null) {
            this.onClickListener = onClickListener;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single);
        // findView has to run first because it assigns AlertTitle.
        findView();
        AlertTitle.setText(title);

    }

    private void findView() {
        AlertTitle = (TextView) findViewById(R.id.tv_dialog_single_title);
        AlertBtn = (TextView) findViewById(R.id.tv_settings_quit_cancel);
        if (confirm != null) {
            AlertBtn.setText(confirm);
        }
        if (onClickListener != null) {
            AlertBtn.setOnClickListener(onClickListener);
        } else {
            AlertBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Reacts only to the button's id; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.tv_settings_quit_cancel:
                Log.e("showForOneButton", "onClick: dismiss");
                super.dismiss();
                break;
            default:
        }
    }
}
