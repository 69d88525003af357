/*
 * Carries what a share needs: title, description, photo url, local photo path, link url and a
 * content type from Constants.ShareContent.
 */
package com.taldetra.ar.fancytrip.model.bridges;

import com.taldetra.ar.fancytrip.app.Constants;

public class ShareBridge {
    public String title;
    public String desc;
    public String photo_url;
    public String url;
    public Constants.ShareContent type;
    public String photo_path;
}
