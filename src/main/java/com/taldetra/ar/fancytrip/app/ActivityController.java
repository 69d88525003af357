/*
 * Keeps two static records of navigation: a stack of live activities and an integer-keyed map of
 * the classes started through this controller, whose highest key marks the current screen. A start
 * first refuses a repeated request for the class already on top, then moves any instance of the
 * target class to the stack top, launches it with reorder-to-front from the top activity, and
 * records the class under a new key. Going back reads the class one key below the highest,
 * launches it and drops the current entry. Exit finishes every stacked activity and ends the
 * process.
 */
package com.taldetra.ar.fancytrip.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.taldetra.ar.fancytrip.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

public class ActivityController {
    private static final String TAG = "ActivityController";
    /**
     * Bottom-to-top order of live activities; the top is the current screen and the source of
     * every Intent started here.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    /**
     * Keys grow 1, 2, 3 in start order; BackThisActivity treats the highest key as the current
     * screen and the highest minus one as the previous screen.
     */
    private static LinkedHashMap<Integer, Class> linkedHashMap = new LinkedHashMap<Integer, Class>();

    /**
     * Created eagerly, so Instance only builds a new one if this field has been cleared.
     */
    private static ActivityController activityController = new ActivityController();

    /**
     * Time in milliseconds of the last checkForward call, whether or not that call allowed the
     * move.
     */
    private long lastForwardTime = 0;

    public static ActivityController Instance() {
        if (activityController == null) {
            activityController = new ActivityController();
        }
        return activityController;
    }

    /**
     * 添加回逆Activity为父类
     *
     * @param aClass
     */
    public void pushLinkedActivity(Class aClass) {

        // The new key is the entry count plus one, so with keys 1 and 2 present the class is
        // stored under 3.
        Integer calssKey = linkedHashMap.size() + 1;
        Integer cValue = getMaxLinkedValue();
        Integer cKey = cValue + 1;

        linkedHashMap.put(calssKey, aClass);
    }

    /**
     * Changes the map only when the class is stored under some key, nKey is present, and the class
     * name stored at nKey passes the name check.
     */
    public void removeLinkedActivity(Class activity, Integer nKey) {
        if (!linkedHashMap.containsValue(activity)) {
            return;
        }
        if (!linkedHashMap.containsKey(nKey)) {
            return;
        }

        if (activity.getName() == linkedHashMap.get(nKey).getName())
            linkedHashMap.remove(nKey);
    }

    public void removeStackActivity(Activity activity) {
        if (activity == null) return;
        activityStack.remove(activity);
        // Only the newest map entry is considered, so an activity that is not the most recent
        // screen keeps its map entry.
        removeLinkedActivity(activity.getClass(),getMaxLinkedValue());
        // An activity already on its way out is not finished a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void removeLinkedActivity(Activity activity) {
        removeLinkedActivity(activity.getClass(), getMaxLinkedValue());
    }

    /**
     * @param aClass
     * @param bBundle
     */
    public void StartActivity(Class<Activity> aClass, Bundle bBundle) {
        //判断快速点击
        if (!checkForward(aClass) || activityStack.isEmpty()) {
            return;
        }

        // With no activity on the stack nothing is started.
        Activity thisActivity = activityStack.peek();
        // Reordering before the start keeps the stack top in line with the screen that
        // reorder-to-front brings forward; a class not yet on the stack leaves the order as it
        // was.
        this.changeActivityToStackTop(aClass);
        Intent mIntent = new Intent(thisActivity, aClass);

        if (bBundle != null) {
            mIntent.putExtras(bBundle);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        thisActivity.startActivity(mIntent);
        // Recorded only after startActivity, so a refused call or an empty stack adds no entry.
        pushLinkedActivity(aClass);
        thisActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityForResult(Class aClass, Bundle bBundle, int requestCode) {
        //判断快速点击
        if (!checkForward(aClass) || activityStack.isEmpty()) {
            return;
        }

        Activity activity = activityStack.peek();
        changeActivityToStackTop(aClass);
        Intent mIntent = new Intent(activity, aClass);
        if (bBundle != null) {
            mIntent.putExtras(bBundle);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(mIntent, requestCode);
        pushLinkedActivity(aClass);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * The Intent is built from the fragment's activity and the result goes to the fragment, while
     * the transition is applied to the activity on top of the stack.
     */
    public void startActivityForResult(Fragment fragment, Class aClass, Bundle bBundle, int requestCode) {
        //判断快速点击
        if (!checkForward(aClass) || activityStack.isEmpty()) {
            return;
        }
        Activity activity = activityStack.peek();
        changeActivityToStackTop(aClass);
        Intent mIntent = new Intent(fragment.getActivity(), aClass);
        if (bBundle != null) {
            mIntent.putExtras(bBundle);
        }
        mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fragment.startActivityForResult(mIntent, requestCode);
        pushLinkedActivity(aClass);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void addActivity(Activity activity) {
        // Only the top is compared, so the same class can appear twice when a different class sits
        // between the two.
        if (activityStack != null && activityStack.size() > 0) {
            Activity itemActivity = activityStack.peek();

            //重复创建相同的Activity时不添加
            if (!itemActivity.getClass().equals(activity.getClass())) {
                activityStack.push(activity);
            }

        } else {
            activityStack.push(activity);
        }
    }

    /**
     * Returns null when the stack is empty.
     */
    public Activity getPeekForStack() {

        Activity activity = null;
        if (!activityStack.isEmpty()) {
            activity = activityStack.peek();
        }
        return activity;
    }

    /**
     * 回到前一个界面
     */
    public void BackThisActivity() {
        // Needs at least two entries; the previous screen is found at the highest key minus one,
        // so keys 1, 2, 3 go back to the class at 2, and if that key is absent nothing happens.
        if (linkedHashMap.size() > 1) {
            Integer curentLinkedVaule = getMaxLinkedValue();
            Integer backInteger = curentLinkedVaule - 1;
            Class backClass = this.getBackLinkedKey(backInteger);

            if (backClass != null) {
                //判断快速点击
                if (!checkForward(backClass)) return;
                Activity thisActivity = getPeekForStack();
                if (thisActivity != null) {
                    Intent mIntent = new Intent(thisActivity, backClass);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    thisActivity.startActivity(mIntent);
                    // The stack is reordered after the start so the returning class becomes the
                    // top; then the map entry of the screen being left is removed.
                    changeActivityToStackTop(backClass);
                    removeLinkedActivity(thisActivity.getClass(), getMaxLinkedValue());
                    thisActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        }
    }

    /**
     * 置顶指定的class
     *
     * @param cls
     */
    public void changeActivityToStackTop(Class cls) {
        // Matching activities are appended and the others inserted at the front, e.g. stack A, B,
        // C (C on top) with cls B pops to list C, B, then A, C, B, and is pushed back as A, C, B
        // with B on top.
        List<Activity> activities = new ArrayList<>();
        int length = activityStack.size();
        for (int i = 0; i < length; i++) {
            Activity activity = activityStack.pop();
            if (activity.getClass().equals(cls)) {
                activities.add(activity);
            } else {
                activities.add(0, activity);
            }

        }

        for (int i = 0; i < activities.size(); i++) {
            activityStack.push(activities.get(i));
        }
    }


    /**
     * 退出应用
     *
     * @param context
     */
    public void AppExit(Context context) {
        // Any exception is printed and ends the sequence before System.exit is reached.
        try {
            finishAllActivity();
            AppController.GetAppController().appExit();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // Destroyed activities are skipped; the stack is emptied afterwards either way, so
        // getPeekForStack then returns null.
        for (Activity activity : activityStack) {
            if (activity == null) continue;
            if (!activity.isDestroyed()) {
                Log.e(TAG, "finishAllActivity: " + activity.getClass().getName());
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 检测是否能跳转activity
     *
     * @param cls
     * @return
     */
    private boolean checkForward(Class cls) {
        boolean isAllowForward = true;
        long time = Calendar.getInstance().getTimeInMillis();
        if (cls != null && !activityStack.isEmpty()) {
            // A move is refused only when it comes under 150 ms after the previous call and
            // targets the class already on top, e.g. calls at 1000 and 1100 for the top class
            // refuse the second.
            if ((time - lastForwardTime < 150) && cls == activityStack.peek().getClass()) {
                isAllowForward = false;
            }
        }
        // Updated even when refusing, so a burst of taps each within 150 ms of the one before
        // keeps being refused.
        lastForwardTime = time;
        return isAllowForward;
    }


    public Class getBackLinkedKey(Integer backInteger) {
        if (linkedHashMap.containsKey(backInteger)) {
            return linkedHashMap.get(backInteger);
        }
        return null;
    }

    /**
     * Scans every key for the largest; an empty map gives 0, so lookups at 0 or -1 by callers find
     * nothing.
     */
    public Integer getMaxLinkedValue() {
        Iterator<Integer> iter = linkedHashMap.keySet().iterator();
        Integer theMaxValue = 0;
        while (iter.hasNext()) {
            Integer value = iter.next();

            if (value > theMaxValue) {
                theMaxValue = value;
            }


        }
        return theMaxValue;
    }
}
