package com.taldetra.ar.fancytrip.view.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In both methods regex is compiled as a regular expression, so characters such as "." or "(" in it
 * must be escaped. Every match is styled, not just the first.
 */
public class TextUtils {
    //文本部分变色
    public static void TextChangeColor(TextView tv, String sourceString, String regex,
                                       final Context context, int colorRes){
        // colorRes is a colour resource id, not a colour value, because it goes through
        // getResources().getColor().
        tv.setText( sourceString );
        SpannableStringBuilder style=new SpannableStringBuilder(sourceString);
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(sourceString);
        while(m.find()){
            final int start = m.start();
            final int end = m.end();

            //颜色
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)),start,end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置颜色
        tv.setText(style);
        //点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    //文本点击事件
    public static void TextCilckLine(TextView tv, String sourceString, String regex,
                                     final Context context){

        tv.setText(sourceString);
        SpannableStringBuilder style=new SpannableStringBuilder(sourceString);
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(sourceString);
        while(m.find()){
            final int start = m.start();
            final int end = m.end();


            // Each match gets a ClickableSpan drawn without underline. Without LinkMovementMethod
            // the spans would not receive taps.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {


                }
            };

            //关键
            style.setSpan(clickableSpan,start,end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置文本
        tv.setText(style);
        //点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }


}
