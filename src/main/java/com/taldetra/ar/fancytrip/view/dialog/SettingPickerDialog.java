/*
 * Lets the user pick a distance from 10 to 120 in steps of 10 with a NumberPicker. On confirm it
 * stores the choice as a string under "Location_Refresh_Step" through SPUtils and reports it
 * through DialogCallBack. The preselected value comes from the constructor, and the views are
 * bound in onCreate.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import java.util.Arrays;

public class SettingPickerDialog extends Dialog implements View.OnClickListener {


    private Context context;
    private DialogCallBack dialogCallBack;
    private NumberPicker setting_picker;
    private TextView choose_dismiss, choose_save;
    /**
     * Value to preselect; the constructor overwrites it unless given null.
     */
    private String checkedValue = "30";//默认是30米
    /**
     * The picker's labels; the picker value is always one more than the index into this array.
     */
    private String[] numbers = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120"};

    public SettingPickerDialog(Context context, String checkedValue, DialogCallBack callBack) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.context = context;
        // A null callback leaves dialogCallBack null, so saving then only stores the value.
        if (callBack != null) this.dialogCallBack = callBack;
        if (checkedValue != null) this.checkedValue = checkedValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_picker);
        findView();
    }

    //初始化控件
    private void findView() {
        setting_picker = findViewById(R.id.setting_picker);
        choose_dismiss = findViewById(R.id.choose_dismiss);
        choose_save = findViewById(R.id.choose_save);
        choose_dismiss.setOnClickListener(this);
        choose_save.setOnClickListener(this);

        setting_picker.setDisplayedValues(numbers);
        // The picker range is one-based, 1..12, so value 3 shows "30". It starts at the checked
        // value, or at "30" when that is not one of the numbers.
        setting_picker.setMinValue(1);
        setting_picker.setMaxValue(numbers.length);
        int checked = Arrays.asList(numbers).indexOf(checkedValue);
        setting_picker.setValue(checked >= 0 ? checked + 1 : 3);

        setting_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止选中编辑框

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_dismiss://关闭
                // Closes without saving or calling back.
                super.dismiss();
                break;
            case R.id.choose_save://确定
                // Turns the one-based picker value back into an index: value 12 gives numbers[11],
                // which is "120".
                String num = numbers[setting_picker.getValue() - 1];
                // Stored as the label string, for example "40".
                SPUtils.saveString(context, "Location_Refresh_Step", num);
                Log.e("SettingPickerDialog", "=" + num);
                // Passes the chosen label with code 1.
                if (dialogCallBack != null) dialogCallBack.OnConfirmCallBack(num, 1);
                super.dismiss();
                break;
            default:
                break;
        }
    }

}
