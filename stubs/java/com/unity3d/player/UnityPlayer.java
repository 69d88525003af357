package com.unity3d.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Stand-in for the Unity engine's player: no AR scene is rendered. Its view is a placeholder that
 * lists the commands the app sends to it. Once the view is on screen it reports ready the way the
 * engine's scripts do, by calling the activity's SendAppCommand("app_Enter_Unity", "").
 */
public class UnityPlayer {
    /** The player whose view shows the messages; the app runs one scene at a time. */
    private static UnityPlayer current;

    private final Activity activity;
    private final TextView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean reported = false;

    public UnityPlayer(Activity activity) {
        this.activity = activity;
        view = new TextView(activity);
        view.setText("AR\n");
        view.setMovementMethod(new ScrollingMovementMethod());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!reported) {
                    reported = true;
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            reportEnter();
                        }
                    });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        current = this;
    }

    public View getView() {
        return view;
    }

    /** Delivers a message to a script object of the scene; here it is listed on the view. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        final UnityPlayer player = current;
        if (player == null) {
            return;
        }
        final String line = gameObject + "." + method + ": " + message + "\n";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            player.view.append(line);
        } else {
            player.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    player.view.append(line);
                }
            });
        }
    }

    /** The engine's scripts reach the app by calling the activity's method by name. */
    private void reportEnter() {
        try {
            Method m = activity.getClass().getMethod("SendAppCommand", String.class, String.class);
            m.invoke(activity, "app_Enter_Unity", "");
        } catch (NoSuchMethodException e) {
            // An activity without the entry point gets no report.
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
