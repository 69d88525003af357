/*
 * Dialog subclass that only passes its context and theme to Dialog.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
