/*
 * Shows an image fetched from a URL and caches it as a file under the temp path, named by the
 * URL's hashCode. setUrl works out that cache path and decodes the file straight away when it
 * already exists. Otherwise an AsyncTask downloads the image into a temporary file with a
 * tick-count suffix, renames it into place, and decodes it on the UI thread in onPostExecute.
 */
package com.taldetra.ar.fancytrip.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.UtilTools;

import java.io.File;

public class URLImageView extends ImageView {
    private String url = "";
    private String localPath = "";

    public URLImageView(Context context) {
        super(context);
    }

    private void setImageByPath() {
        Bitmap bm = BitmapFactory.decodeFile(localPath);
        setImageBitmap(bm);
    }

    private void startLoadImageByUrl() {
        File f = new File(localPath);
        if (f.exists()) {
            setImageByPath();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    File file = new File(localPath);
                    if (!file.exists()) {
                        // The download is written under a separate name and renamed only after
                        // downloadFile returns. So localPath never exists while bytes are still
                        // being written, and the exists checks cannot pick up a file that is still
                        // being filled.
                        String tempPath = localPath + "." + UtilTools.GetTickCount();
                        HttpRequest.downloadFile(url, tempPath);

                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            tempFile.renameTo(file);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    setImageByPath();
                }
            }.execute();
        }
    }

    public void setUrl(String web_url) {
        // An empty URL is ignored and the previous url and image stay as they were. A null URL
        // throws on isEmpty.
        if (!web_url.isEmpty()) {
            this.url = web_url;
            this.localPath = UtilTools.GetTempPath() + "web_url" + this.url.hashCode();
            startLoadImageByUrl();
        }
    }
}
