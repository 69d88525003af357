package launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.taldetra.ar.fancytrip.app.AppController;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a device, played under Robolectric: starts the server stand-in, boots the app from its
 * manifest, follows it from the launcher activity, prints each screen and takes commands from standard input.
 * It starts the activities and services the app asks for, delivers location fixes, and reports map and Unity
 * events to the listeners the app registered, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", application = AppController.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("fancytrip.api", server.baseUrl());
        System.setProperty("fancytrip.qiniu.domain", server.qiniuDomain());
        System.setProperty("fancytrip.qiniu.upload", server.qiniuUpHost());
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        int failed = result.getFailureCount();
        server.stop();
        System.exit(failed);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Application app;
    private int shots;

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.err;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(main);
        settle(6000);
        show("screen.png");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                if (command(line)) continue;
            } catch (Throwable e) {
                System.out.println("! " + e);
                e.printStackTrace(System.out);
            }
            settle(3000);
            show(null);
        }
    }

    /** Runs one command; true when it printed what it had to say and needs no screen. */
    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
                View v = find(line.substring(4).trim());
                if (v == null) System.out.println("! no view " + line.substring(4).trim());
                else if (!v.performClick()) v.callOnClick();
                return false;
            case "type":
                TextView t = (TextView) find(w[1]);
                t.setText(w.length > 2 ? w[2] : "");
                return false;
            case "back":
                top().onBackPressed();
                return false;
            case "open":
                Intent intent = new Intent();
                intent.setClassName(app, w[1].contains(".") ? w[1] : app.getPackageName() + ".view.activity." + w[1]);
                if (w.length > 2) for (String kv : w[2].split("\\s+")) {
                    String k = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                    if (k.endsWith(":int")) intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(value));
                    else intent.putExtra(k, value);
                }
                top().startActivity(intent);
                return false;
            case "fix":
                AMapLocation loc = new AMapLocation("gps");
                loc.setLatitude(Double.parseDouble(w[1]));
                loc.setLongitude(Double.parseDouble(w[2].split("\\s+")[0]));
                String[] place = w[2].split("\\s+");
                if (place.length > 1) loc.setCity(place[1]);
                if (place.length > 2) loc.setDistrict(place[2]);
                loc.setErrorCode(0);
                for (Object l : live(AMapLocationListener.class)) ((AMapLocationListener) l).onLocationChanged(loc);
                return false;
            case "mapload":
                for (Object l : live(AMap.OnMapLoadedListener.class)) ((AMap.OnMapLoadedListener) l).onMapLoaded();
                return false;
            case "camera":
                CameraPosition pos = new CameraPosition(new LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2].split("\\s+")[0])),
                        w[2].split("\\s+").length > 1 ? Float.parseFloat(w[2].split("\\s+")[1]) : 16f, 0, 0);
                for (Object l : live(AMap.OnCameraChangeListener.class)) {
                    ((AMap.OnCameraChangeListener) l).onCameraChange(pos);
                    ((AMap.OnCameraChangeListener) l).onCameraChangeFinish(pos);
                }
                return false;
            case "markers":
                int i = 0;
                for (Marker m : markers()) System.out.println((i++) + ": " + m.getTitle() + " " + m.getPosition());
                return true;
            case "marker":
                Marker m = markers().get(Integer.parseInt(w[1]));
                for (Object l : live(AMap.OnMarkerClickListener.class)) ((AMap.OnMarkerClickListener) l).onMarkerClick(m);
                return false;
            case "unity":
                top().getClass().getMethod("SendAppCommand", String.class, String.class)
                        .invoke(top(), w[1], w.length > 2 ? w[2] : "");
                return false;
            case "shot":
                show(w[1]);
                return true;
            case "screen":
                if (w[1].equals("off")) {
                    stack.get(stack.size() - 1).pause().stop();
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                } else stack.get(stack.size() - 1).restart().resume();
                return false;
            case "services":
                for (ComponentName c : services.keySet()) System.out.println("service " + c.getShortClassName());
                for (org.robolectric.shadows.ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
                    System.out.println("receiver " + r.broadcastReceiver.getClass().getName() + " " + r.intentFilter.actionsIterator().next());
                }
                return true;
            default:
                System.out.println("? tap ID|TEXT, type ID TEXT, back, open ACTIVITY [k=v k:int=n], fix LAT LNG [CITY [DISTRICT]], "
                        + "mapload, camera LAT LNG [ZOOM], markers, marker N, unity COMMAND [PARAM], screen off|on, services, shot FILE, quit");
                return true;
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the system would, honouring FLAG_ACTIVITY_REORDER_TO_FRONT. */
    private void start(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    stack.remove(c);
                    stack.add(c);
                    c.newIntent(intent).resume();
                    return;
                }
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the app's work settle: runs the main looper with the clock, starts what the app asked for. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            for (int i = 0; i < stack.size(); i++) {
                while ((next = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) start(next);
            }
            Intent s;
            while ((s = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> c = services.get(s.getComponent());
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create();
                    services.put(s.getComponent(), c);
                    System.out.println("(service started: " + s.getComponent().getShortClassName() + ")");
                }
                c.startCommand(0, services.size());
            }
            while ((s = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(s.getComponent());
                if (c != null) {
                    c.destroy();
                    System.out.println("(service stopped: " + s.getComponent().getShortClassName() + ")");
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isFinishing()) continue;
                stack.remove(i);
                Activity gone = c.get();
                c.pause().stop().destroy();
                if (i > 0 && i == stack.size()) {
                    Activity back = stack.get(i - 1).get();
                    if (shadowOf(gone).getResultCode() != 0 || shadowOf(gone).getResultIntent() != null) {
                        Intent request = shadowOf(back).getNextStartedActivityForResult() == null ? null : gone.getIntent();
                        if (request != null) shadowOf(back).receiveResult(request, shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
                    }
                    stack.get(i - 1).restart().resume();
                }
            }
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                System.exit(0);
            }
        }
    }

    /** The app's objects that implement a listener type: running services, activities, fragments and their fields. */
    private List<Object> live(Class<?> type) throws Exception {
        List<Object> out = new ArrayList<>();
        List<Object> roots = new ArrayList<>();
        for (ServiceController<? extends Service> c : services.values()) roots.add(c.get());
        Activity a = top();
        roots.add(a);
        if (a instanceof FragmentActivity) roots.addAll(((FragmentActivity) a).getSupportFragmentManager().getFragments());
        for (Object r : roots) {
            if (type.isInstance(r) && !out.contains(r)) out.add(r);
            for (Class<?> c = r.getClass(); c != null && c.getName().startsWith("com.taldetra"); c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    Object o = f.get(r);
                    if (type.isInstance(o) && !out.contains(o)) out.add(o);
                }
            }
        }
        return out;
    }

    /** The markers the app added to the map of the screen on top. */
    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        for (Object o : live(AMap.OnMarkerClickListener.class)) {
            for (Field f : o.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(o);
                if (v instanceof AMap) return ((AMap) v).getMapScreenMarkers();
            }
            for (Method m : o.getClass().getMethods()) {
                if (m.getReturnType() == AMap.class && m.getParameterTypes().length == 0) return ((AMap) m.invoke(o)).getMapScreenMarkers();
            }
        }
        return new ArrayList<>();
    }

    /** Every window on screen, bottom first: the activities', then dialogs and popups (WindowManagerGlobal's roots). */
    private List<View> roots() throws Exception {
        List<View> roots = new ArrayList<>();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object wm = global.getMethod("getInstance").invoke(null);
        for (String name : (String[]) global.getMethod("getViewRootNames").invoke(wm)) {
            View v = (View) global.getMethod("getRootView", String.class).invoke(wm, name);
            if (v != null && v.isShown()) roots.add(v);
        }
        View decor = top().getWindow().getDecorView();
        int at = roots.indexOf(decor);
        if (at < 0) roots.add(0, decor);
        else roots = roots.subList(at, roots.size());
        return roots;
    }

    private View find(String key) throws Exception {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            View v = find(roots.get(r), key);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (key.equals(name(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), key);
            if (f != null) return f;
        }
        return null;
    }

    private String name(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Prints the screen on top (activity, then each visible text and button, then a dialog or popup) and saves a PNG. */
    private void show(String png) throws Exception {
        System.out.println("== " + top().getClass().getSimpleName());
        for (View root : roots()) print(root, "  ");
        if (png == null) png = "screen" + (++shots) + ".png";
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (View r : roots()) if (r != root) r.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + new File(png).getAbsolutePath() + ")");
    }

    private void print(View v, String pad) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        String id = name(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : (v instanceof EditText && t.getHint() != null ? "(" + t.getHint() + ")" : "");
            String kind = v instanceof EditText ? "edit" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]")
                    : v.isClickable() ? "button" : "text";
            if (!text.isEmpty() || id != null) System.out.println(pad + kind + (id != null ? " #" + id : "") + ": " + text.replace('\n', ' '));
        } else if (id != null && v.isClickable()) {
            System.out.println(pad + "button #" + id);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), pad);
    }
}
