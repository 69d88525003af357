/*
 * Shows a titled two-button confirmation dialog and reports only the confirming tap through a
 * DialogCallBack. The constructor stores the title and both button labels. onCreate, which runs
 * when the dialog is first shown, applies them to the views and routes both button clicks to
 * onClick.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;

public class TwoButtonDialog extends Dialog implements View.OnClickListener {


    View.OnClickListener onClickListener;
    TextView AlertLeftBtn;
    TextView AlertRightBtn;
    TextView AlertTitle;

    DialogCallBack dialogCallBack;

    String title;
    String dismiss;
    String confirm;

    /**
     * Uses the transparent dialog theme. The three strings are only stored here; they reach the
     * views in onCreate.
     */
    public TwoButtonDialog(Context context, DialogCallBack dialogCallBack, String title, String dismiss, String confirm) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.dialogCallBack = dialogCallBack;
        this.title = title;
        this.dismiss = dismiss;
        this.confirm = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_double);


        AlertTitle = (TextView) findViewById(R.id.tv_dialog_double_title);
        AlertTitle.setText(title);

        AlertLeftBtn = (TextView) findViewById(R.id.tv_settings_quit_cancel);
        AlertLeftBtn.setText(dismiss);

        AlertRightBtn = (TextView) findViewById(R.id.tv_settings_quit_ok);
        AlertRightBtn.setText(confirm);

        AlertRightBtn.setOnClickListener(onClickListener);

        AlertRightBtn.setOnClickListener(this);
        AlertLeftBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button only closes the dialog. The confirm button closes it first and then
        // calls OnConfirmCallBack with a null first argument and 1.
        switch (v.getId()) {
            case R.id.tv_settings_quit_cancel:
                dismiss();
                break;
            case R.id.tv_settings_quit_ok:
                dismiss();
                dialogCallBack.OnConfirmCallBack(null, 1);
                break;
        }
    }
}
