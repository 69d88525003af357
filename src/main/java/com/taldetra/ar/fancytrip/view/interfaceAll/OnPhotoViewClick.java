package com.taldetra.ar.fancytrip.view.interfaceAll;

/**
 * a interface to listen the event of onclick in photo detail page
 */
public interface OnPhotoViewClick {
    /**
     * click
     */
    void onPhotoViewClickListener();
}
