/*
 * Confirmation callback carrying an untyped parameter plus an integer type code.
 */
package com.taldetra.ar.fancytrip.view.interfaceAll;

public interface DialogCallBack {
    public void OnConfirmCallBack(Object param, int type);
}
