/*
 * Wraps an Item with image width and height and an isLast flag, which the constructor sets.
 */
package com.taldetra.ar.fancytrip.model.bean;

import fancyTrip.library.MatisseLibrary.internal.entity.Item;

public class PublishImageInfo {
    public int imageWidth;
    public int imageHeight;
    public boolean isLast;

    public PublishImageInfo(boolean _isLast){
        isLast = _isLast;
    }

    public Item itemImage;
}
