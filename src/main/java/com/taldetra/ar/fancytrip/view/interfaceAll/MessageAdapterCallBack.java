package com.taldetra.ar.fancytrip.view.interfaceAll;

/**
 * a interface for onclick in the item of "information center"
 */
public interface MessageAdapterCallBack {
    /**
     * click information
     * @param position position in list
     */
    public void onMessageCallBack(int position);

    /**
     * delete information
     * @param position position in list
     * @param isOpen if open the delete button
     */
    public void onDeleteOpen(int position, boolean isOpen);
}
