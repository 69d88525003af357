/*
 * Renders one page of a scenic-spot carousel as a background image plus one of two text overlays,
 * chosen by page position. newInstance stores the page data as JSON in the arguments.
 * onViewCreated parses that JSON back. For position 0 it builds the first overlay from one
 * TextView per character, including today's date in Chinese numerals; for any other position it
 * fills the second overlay's TextViews. It then loads the image with Glide. onAttach must have
 * stored the host activity first, because inflating the characters and the Glide request both use
 * it.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bridges.StrategyDetailsDate;

import java.util.Calendar;

public class ClipStrageFragment extends Fragment implements View.OnClickListener {


    /**
     * The host activity, set in onAttach and read by addTextView and the Glide request.
     */
    private Activity mContext;

    private StrategyDetailsDate.CarouselContent.ScenicspotPager scenicspotPager;

    private ImageView item_strage_pager;
    private RelativeLayout include_clip_strage_first;
    private RelativeLayout include_clip_strage_second;
    private TextView text_title_first;
    private LinearLayout text_content_first;
    private LinearLayout text_center_first;
    private LinearLayout text_first_right;
    private TextView text_title_second;
    private TextView text_content_second;
    private TextView text_second_right;


    /**
     * The page travels as a Gson JSON string under the key scenicspotPager and is parsed back in
     * onViewCreated. Position 0 selects the first overlay, and any other value selects the second.
     */
    public static ClipStrageFragment newInstance(StrategyDetailsDate.CarouselContent.ScenicspotPager scenicspotPager, int position) {
        ClipStrageFragment clipStrageFragment = new ClipStrageFragment();
        Bundle bundle = new Bundle();

        bundle.putString("scenicspotPager", new Gson().toJson(scenicspotPager));
        bundle.putInt("position", position);

        clipStrageFragment.setArguments(bundle);
        return clipStrageFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.clip_strage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilt from the arguments each time the view is created, so the fragment needs no other
        // stored state to redraw.
        scenicspotPager = new Gson().fromJson(getArguments().getString("scenicspotPager"), StrategyDetailsDate.CarouselContent.ScenicspotPager.class);
        item_strage_pager = (ImageView) view.findViewById(R.id.item_strage_pager);
        include_clip_strage_first = (RelativeLayout) view.findViewById(R.id.include_clip_strage_first);
        include_clip_strage_second = (RelativeLayout) view.findViewById(R.id.include_clip_strage_second);




        // Only the overlay chosen here is set visible; the other keeps its layout visibility.
        if (getArguments().getInt("position") == 0) {
            include_clip_strage_first.setVisibility(View.VISIBLE);
            text_title_first = (TextView) include_clip_strage_first.findViewById(R.id.text_title_first);
            text_content_first = (LinearLayout) include_clip_strage_first.findViewById(R.id.text_content_first);
            text_center_first = (LinearLayout) include_clip_strage_first.findViewById(R.id.text_center_first);
            text_first_right = (LinearLayout) include_clip_strage_first.findViewById(R.id.text_first_right);
            // The subtitle is split on spaces, and each piece becomes its own column of
            // characters.
            addTextView(text_content_first, scenicspotPager.big_img_sontitle, true);


            Calendar mCalendar = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1. For example, 5 March gives 三月五日 and
            // 12 November gives 十一月十二日.
            String formatData = foematInteger(mCalendar.get(Calendar.MONTH) + 1) + "月" + foematInteger(mCalendar.get(Calendar.DAY_OF_MONTH)) + "日";
            Log.e("shijian", "onViewCreated: yue=" + mCalendar.get(Calendar.MONTH) + "1/" + mCalendar.get(Calendar.DAY_OF_MONTH));
            addTextView(text_center_first, formatData, false);
            addTextView(text_first_right, scenicspotPager.big_img_title, false);


        } else {
            include_clip_strage_second.setVisibility(View.VISIBLE);
            text_title_second = (TextView) include_clip_strage_second.findViewById(R.id.text_title_second);
            text_content_second = (TextView) include_clip_strage_second.findViewById(R.id.text_content_second);
            text_second_right = (TextView) include_clip_strage_second.findViewById(R.id.text_second_right);


            // Each field is applied only when non-null, so a missing value leaves the layout's own
            // text in place.
            if (scenicspotPager.big_img_title != null) {
                text_title_second.setText(scenicspotPager.big_img_title);
            }
            if (scenicspotPager.big_img_text != null) {
                text_content_second.setText(scenicspotPager.big_img_text);
            }
            if (scenicspotPager.big_img_sontitle != null) {
                text_second_right.setText(scenicspotPager.big_img_sontitle);
            }


        }
        // The image loads only when the page, its image object and its URL are all non-null.
        if (scenicspotPager != null && scenicspotPager.big_img != null && scenicspotPager.big_img.file_url != null) {
            Glide.with(mContext).load(scenicspotPager.big_img.file_url).into(item_strage_pager);
        }
    }

    /**
     * 将数字转换为中文数字
     */
    private String foematInteger(int num) {

        // Digits are read left to right, and each digit's unit is chosen by its distance from the
        // end: units[0] is empty for the ones digit and units[1] is 十 for the tens digit.
        String[] units = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
        String[] numArray = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        char[] val = String.valueOf(num).toCharArray();

        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");
            // A zero is special only in multi-digit numbers; a lone 0 goes to the else branch and
            // yields 零.
            boolean isZero = n == 0 && val.length > 1;
            String unit = units[(len - 1) - i];
            if (isZero) {
                // A zero that follows a nonzero digit and is not in the last place is written as 零
                // with no unit. For example, 105 gives 一百零五.
                if ('0' == val[i - 1] || i == len - 1) {
                    // no need to process if the previous digit is 0, nor for a last 0: 20 reads 二十
                    continue;
                } else {
                    // no need unit
                    sb.append(numArray[n]);
                }
            } else {
                // A leading one before 十 is not read: 12 reads 十二, not 一十二.
                if (!(n == 1 && len == 2 && i == 0)) {
                    sb.append(numArray[n]);
                }
                sb.append(unit);
            }
        }
        return sb.toString();

    }

    /**
     * Fills linearLayout with one white TextView of size 16 per character. With isBranch set, the
     * text is split on single spaces and each piece gets its own inflated column with its line
     * view hidden; for example, "ab cd" adds two columns of two characters each. Null or empty
     * text hides linearLayout instead.
     */
    private void addTextView(LinearLayout linearLayout, String text, boolean isBranch) {

        if (text != null && !text.equals("")) {
            if (isBranch) {
                String[] temp = text.split(" ");
                if (temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {

                        LinearLayout isBranchLayout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.item_culture_layout, null);
                        LinearLayout culture_text_layout = (LinearLayout) isBranchLayout.findViewById(R.id.culture_text_layout);
                        isBranchLayout.findViewById(R.id.culture_line_layout).setVisibility(View.GONE);


                        for (int k = 0; k < temp[i].length(); k++) {
                            TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_culture_synopsis_text, null);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(16);
                            textView.setText(temp[i].substring(k, k + 1));
                            culture_text_layout.addView(textView);
                        }
                        linearLayout.addView(isBranchLayout);


                    }

                }
            } else {
                for (int i = 0; i < text.length(); i++) {
                    TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_culture_synopsis_text, null);
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setTextSize(16);
                    textView.setText(text.substring(i, i + 1));
                    linearLayout.addView(textView);
                }
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before the view is created, so onViewCreated and addTextView can rely on it.
        mContext = activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
