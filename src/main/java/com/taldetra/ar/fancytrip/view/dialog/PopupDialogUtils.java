/*
 * Builds a StartMapDialog for a map coordinate and shows it as a full-width sheet at the bottom of
 * the screen that closes when the user touches outside it. The dialog is returned so the caller
 * can keep a handle to it.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.R;

public class PopupDialogUtils {
    public static StartMapDialog showStartMapDialog(Context mContext, WindowManager windowManager, LatLng latlng) {
        final StartMapDialog mDialog = new StartMapDialog(mContext, R.style.Dialog_Transparent_Theme, latlng);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        dialogBottom(mDialog, windowManager);
        mDialog.show();


        return mDialog;

    }

    private static void dialogBottom(Dialog mDialog, WindowManager windowManager) {
        try {
            Window mWindow = mDialog.getWindow();
            mWindow.setGravity(Gravity.BOTTOM);
            mDialog.setCanceledOnTouchOutside(true);
            // Shown before the width is set so the window exists. The width then comes from the
            // display width in pixels.
            mDialog.show();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            mDialog.getWindow().setAttributes(lp);

        } catch (Exception e) {
            Log.i("DialogUtil", "dialogBottom: " + e.getMessage());
        }

    }

}
