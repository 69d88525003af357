/*
 * Fills fields marked @InjectView with the views whose ids they name, using reflection. Each
 * factory makes a fresh Injector that remembers an Activity, a BaseFragment, or nothing. The
 * matching entry point chooses a root view and passes it to injectFields, which walks the target's
 * class chain and looks up each id. It must run after the layout exists, since an id that is not
 * found leaves its field unchanged.
 */
package com.taldetra.ar.fancytrip.framework;

import android.app.Activity;
import android.view.View;

import com.taldetra.ar.fancytrip.view.base.BaseFragment;

import java.lang.reflect.Field;

/**
 * 注入器：把带 @InjectView(id) 的字段(包括私有字段和父类字段)设为对应控件
 *
 * Injector.get(activity).inject()          从Activity查找
 * Injector.get(fragment).injectFragment()  从Fragment的currentView查找
 * Injector.get().injectCtlHelper(obj,view) 从给定的view查找
 */
public class Injector {

    private Activity activity;
    private BaseFragment fragment;

    private Injector() {
    }

    public static Injector get() {
        return new Injector();
    }

    public static Injector get(Activity activity) {
        Injector injector = new Injector();
        injector.activity = activity;
        return injector;
    }

    public static Injector get(BaseFragment fragment) {
        Injector injector = new Injector();
        injector.fragment = fragment;
        return injector;
    }

    public void inject() {
        if (activity == null) {
            return;
        }
        // A null root makes injectFields look ids up through activity.findViewById, so
        // setContentView must already have run.
        injectFields(activity, null);
    }

    public void injectFragment() {
        if (fragment == null) {
            return;
        }
        // onCreateView中调用时getView()还是null，所以用currentView
        View root = fragment.getCurrentView();
        // Falls back to getView when currentView is not yet set. If both are null, injectFields
        // returns without doing anything, because a fragment Injector holds no activity.
        if (root == null) {
            root = fragment.getView();
        }
        injectFields(fragment, root);
    }

    /**
     * Meant for the Injector made by get(), so the target can be any object that has annotated
     * fields.
     */
    public void injectCtlHelper(Object target, View view) {
        if (view == null) {
            return;
        }
        injectFields(target, view);
    }

    /**
     * root为null时从activity查找
     */
    private void injectFields(Object target, View root) {
        if (target == null || (root == null && activity == null)) {
            return;
        }
        Class<?> cls = target.getClass();
        // Climbs the superclasses so annotated fields declared in base classes are filled too.
        while (cls != null && cls != Object.class) {
            String name = cls.getName();
            // Stops at platform classes, so framework fields are never scanned.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : cls.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                View view = (root != null) ? root.findViewById(injectView.value())
                        : activity.findViewById(injectView.value());
                // An id missing from the layout leaves the field's current value in place rather
                // than writing null.
                if (view == null) {
                    continue;
                }
                try {
                    // Needed because annotated fields are usually private, for example
                    // StrategysActivity.listView.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (Exception e) {
                    // A failure on one field is printed, and the loop goes on to the remaining
                    // fields.
                    e.printStackTrace();
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
