/*
 * Image-grid callbacks: add a list of images, remove one by position, open details at a position.
 */
package com.taldetra.ar.fancytrip.view.interfaceAll;

import com.taldetra.ar.fancytrip.model.bean.PublishImageInfo;

import java.util.List;

public interface PublishGridCallBack {
    public void publishAddImg(List<PublishImageInfo> imageInfos);

    public void publishRemoveImg(int position);

    public void publishDetailsImg(List<PublishImageInfo> imageInfos, int position);
}
