/*
 * Shows a centered, content-sized dialog holding one text message. Show creates it, InitDialog
 * inflates the layout into the window, shrinks it to fit, injects the TextView through the helper
 * and sets the message, and then show displays it.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseDialog;

public final class MessageDialog extends BaseDialog
{
    /**
     * One call does everything; there is no separate setup step for callers.
     */
    public static void Show(Context context, String msg)
    {
        final MessageDialog dialog = new MessageDialog(context,R.style.dialog_bottom_full);
        dialog.InitDialog(context, msg);
        dialog.show();
    }

    public MessageDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    private void InitDialog(Context context, String msg)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_window, null);
        Window window = getWindow();

        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        // WRAP_CONTENT in both directions plus CENTER gravity sizes the window to the message,
        // although it uses the dialog_bottom_full style.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        messageDialogHelper helper = new messageDialogHelper();
        // Fills txt_message from the inflated view by its @InjectView id before setText uses it.
        Injector.get().injectCtlHelper(helper, view);

        helper.txt_message.setText(msg);
    }

    private class messageDialogHelper
    {
        @InjectView(R.id.dialog_message_desc)
        private TextView txt_message;
    }

}
