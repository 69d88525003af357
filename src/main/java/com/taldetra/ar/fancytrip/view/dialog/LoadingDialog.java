/*
 * Shows a spinner and a message on a white rounded card whose view is built in code rather than
 * from a layout. Instance disables dismissing by an outside tap. The show and dismiss wrappers
 * check isShowing, so repeated calls do nothing.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈进度加提示文字
 */
public class LoadingDialog extends Dialog {
    /**
     * Set once in the constructor and placed in the TextView when onCreate builds the view.
     */
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static LoadingDialog Instance(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Does nothing if already showing, so callers may call it on every request.
     */
    public void showLoadingDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoadingDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(context, 20);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        // The white rounded drawable is what shows as the card; its corner radius is 8dp.
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(0xff333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(context, 14);
        layout.addView(textView, textParams);

        setContentView(layout);
        // A transparent window background leaves only the rounded card visible, so the default
        // dialog frame does not show at the corners.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Rounds to the nearest pixel; for example 36dp at density 2.625 gives 94.5 + 0.5 = 95.
     */
    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
