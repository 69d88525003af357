/*
 * Shows a full-width bottom dialog with three buttons: take a photo with the camera, pick one from
 * the gallery, or cancel. Show builds the dialog, InitDialog lays out the window and wires the
 * buttons, and only then is the dialog shown. Both pickers start through the passed Activity's
 * startActivityForResult, so results go to that activity's onActivityResult and not to this
 * dialog. The camera uses request code 105 and the album uses 106. After starting either picker,
 * the button cancels the dialog.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseDialog;

import java.io.File;

// 获取图片的对话框
public class AchievePictureDialog extends BaseDialog {
    /**
     * Takes an Activity rather than a Context because the camera and album results go back to it.
     * InitDialog must run before show so the content view and button listeners are in place.
     */
    public static void Show(final Activity context) {
        final AchievePictureDialog dialog = new AchievePictureDialog(context, R.style.dialog_bottom_full);
        dialog.InitDialog(context);
        dialog.show();
    }

    public AchievePictureDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets the content view straight on the window after inflating, then reads back and rewrites
     * its layout params to change the size.
     */
    private void InitDialog(final Activity context) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_achieve_picture, null);

        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width together with BOTTOM gravity makes the dialog a full-width sheet
        // along the bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        achievePictureDialogHelper helper = new achievePictureDialogHelper();
        // Fills the helper's @InjectView fields from the inflated view; the listener calls below
        // need those buttons to be non-null.
        Injector.get().injectCtlHelper(helper, view);

        helper.achieve_picture_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera(context);
                // Cancels even when no camera app was found and only a toast was shown.
                OnBtnCancelHandler();
            }
        });
        helper.achieve_picture_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 106 sets album results apart from the camera's 105 in the
                // activity's onActivityResult.
                context.startActivityForResult(openAlbumIntent, 106);
                OnBtnCancelHandler();


            }
        });
        helper.achieve_picture_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnCancelHandler();
            }
        });
    }

    /**
     * Holds only the three buttons that the Injector finds by id in the inflated layout.
     */
    private class achievePictureDialogHelper {
        @InjectView(R.id.achieve_picture_camera)
        private Button achieve_picture_camera;
        @InjectView(R.id.achieve_picture_album)
        private Button achieve_picture_album;
        @InjectView(R.id.achieve_picture_cancel)
        private Button achieve_picture_cancel;
    }

    private void OnBtnCancelHandler() {
        this.cancel();
    }

    //打开相机
    private void showCamera(Activity context) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a matching camera activity, startActivityForResult would throw, so a toast is
        // shown instead.
        if (openCameraIntent.resolveActivity(context.getPackageManager()) != null) {
            String fileName = "image.jpg";
            // Every capture writes to the same image.jpg at the root of external storage and
            // replaces the last one. With return-data false, the caller has to read the photo from
            // this file.
            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra("return-data", false);//true 有返回值
            context.startActivityForResult(openCameraIntent, 105);
        } else {

            Toast.makeText(context.getApplicationContext(), "打开失败", Toast.LENGTH_SHORT).show();
        }
    }

}
