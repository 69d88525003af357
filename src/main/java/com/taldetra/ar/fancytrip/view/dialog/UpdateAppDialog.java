/*
 * Presents an app update prompt built from an update info object and reports the user's choice
 * through a DialogCallBack. onCreate fills in the title, version and a scrollable description, and
 * shows or hides the cancel button according to the status string. Both buttons and the back key
 * go through ConfirmCallBack, which reports the choice with 1 for an optional update or -1 for a
 * forced one, and the dialog then closes.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bean.updateAppData;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;

public class UpdateAppDialog extends Dialog implements View.OnClickListener {
    DialogCallBack dialogCallBack;
    TextView update_app_cancel;
    TextView update_app_quit_ok;

    updateAppData.AppUpdateInfo updateInfo;
    TextView update_app_title;
    TextView update_app_version;
    TextView update_app_desc;


    public UpdateAppDialog(Context context, DialogCallBack dialogCallBack, updateAppData.AppUpdateInfo updateInfo) {
        super(context, R.style.Dialog_Transparent_Theme);

        this.dialogCallBack = dialogCallBack;
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);

        //查找
        update_app_title = (TextView) findViewById(R.id.update_app_title);
        update_app_version = (TextView) findViewById(R.id.update_app_version);
        update_app_desc = (TextView) findViewById(R.id.update_app_desc);

        update_app_cancel = (TextView) findViewById(R.id.update_app_cancel);
        update_app_quit_ok = (TextView) findViewById(R.id.update_app_quit_ok);

        //设置
        update_app_cancel.setOnClickListener(this);
        update_app_quit_ok.setOnClickListener(this);

        // Lets description text longer than the view's height be scrolled inside the TextView.
        update_app_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (updateInfo != null) {
            // A status other than compatible or force leaves the cancel button at its layout
            // visibility. Title, version and description are set whenever updateInfo is non-null.
            if (updateInfo.status.equals("compatible")) {
                //可选更新, 显示取消按钮
                update_app_cancel.setVisibility(View.VISIBLE);
            } else if (updateInfo.status.equals("force")) {
                //强制更新, 隐藏取消按钮
                update_app_cancel.setVisibility(View.GONE);

            }

            update_app_title.setText(updateInfo.title);
            update_app_version.setText(updateInfo.version);
            update_app_desc.setText(updateInfo.desc);


        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_app_cancel:
                ConfirmCallBack(false);
                dismiss();
                break;
            case R.id.update_app_quit_ok:
                ConfirmCallBack(true);
                dismiss();
                break;
        }
    }

    /**
     * Reports nothing when updateInfo is null or its status is neither value. For example,
     * declining a force update calls OnConfirmCallBack(false, -1), and accepting a compatible one
     * calls OnConfirmCallBack(true, 1).
     */
    public void ConfirmCallBack(boolean Confirm) {
        if (updateInfo == null) {
            return;
        }
        //可选更新
        if (updateInfo.status.equals("compatible")) {
            dialogCallBack.OnConfirmCallBack(Confirm, 1);
        } else if (updateInfo.status.equals("force")) {
            //强制更新
            dialogCallBack.OnConfirmCallBack(Confirm, -1);
        }
    }


    /**
     * The back key counts as declining, even for a forced update whose cancel button is hidden,
     * and it reports through the same path as cancel.
     */
    @Override
    public void onBackPressed() {
        //返回视为不更新
        ConfirmCallBack(false);
        dismiss();
    }
}
