/*
 * Runs the app under Robolectric as an interactive device: main starts the server, runs launch as
 * a JUnit test and exits with its failure count. launch boots the launcher activity and reads
 * commands from standard input; between commands settle plays the device, starting the activities
 * and services the app asked for, passing back results and popping finished activities. The
 * activity stack and services map are shared by every command, and commands act on the top of the
 * stack.
 */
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
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.taldetra.ar.fancytrip.app.AppController;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
@Config(qualifiers = "w360dp-h640dp-xxhdpi", application = AppController.class, shadows = {AppLauncher.HostProcess.class, AppLauncher.MediaScanner.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        server.pointAppHere();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (System.getProperty("launcher.quit") == null) System.out.println("(the app has closed)");
        }));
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
    private long minute;
    private Toast toast;
    private final Map<View, String> loaded = new java.util.WeakHashMap<>();
    private android.net.NetworkInfo network;

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.err;
        ShadowLog.setTimeSupplier(() -> String.format("%tm-%<td %<tT.%<tL %d", System.currentTimeMillis(), android.os.Process.myPid())); // read by stubs/host/bin/logcat
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath()); // Pictures, DCIM, ... lie in external storage
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mp3Millis(source), 0));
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
        System.setProperty("launcher.quit", "1");
    }

    /** Runs one command; true when it printed what it had to say and needs no screen. */
    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
                View v = find(line.substring(4).trim());
                if (v == null) System.out.println("! no view " + line.substring(4).trim());
                else if (v.isClickable()) v.performClick();
                else touch(v); // a view that takes no click passes the finger on
                return false;
            case "type":
                TextView t = (TextView) find(w[1]);
                t.setText(w.length > 2 ? w[2] : "");
                return false;
            case "back":
                for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) {
                    List<View> r = roots();
                    r.get(r.size() - 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    r.get(r.size() - 1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    if (n > 1) settle(300);
                }
                return false;
            case "open":
                Intent intent = new Intent();
                intent.setClassName(app, w[1].contains(".") ? w[1] : app.getPackageName() + ".view.activity." + w[1]);
                if (w.length > 2) for (String kv : w[2].split("\\s+")) {
                    String k = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                    if (k.endsWith(":int")) intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(value));
                    else if (k.endsWith(":long")) intent.putExtra(k.substring(0, k.length() - 5), Long.parseLong(value));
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
                List<Object> maps = live(AMap.class); // without ZOOM the map keeps its zoom
                CameraPosition pos = new CameraPosition(new LatLng(Double.parseDouble(w[1]), Double.parseDouble(w[2].split("\\s+")[0])),
                        w[2].split("\\s+").length > 1 ? Float.parseFloat(w[2].split("\\s+")[1]) : maps.isEmpty() ? 16f : ((AMap) maps.get(0)).getCameraPosition().zoom, 0, 0);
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
            case "youzan":
                youzan(w);
                return false;
            case "swipe":
            case "hold":
                View g = find(w[1]);
                int[] xy = new int[2];
                g.getLocationInWindow(xy);
                float gx = xy[0] + g.getWidth() / 2f, gy = xy[1] + g.getHeight() / 2f, dy = w[0].equals("swipe") ? Float.parseFloat(w[2].split("\\s+")[0]) : 0;
                float dx = w[0].equals("swipe") && w[2].split("\\s+").length > 1 ? Float.parseFloat(w[2].split("\\s+")[1]) : 0;
                long t0 = SystemClock.uptimeMillis();
                g.getRootView().dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, gx, gy, 0));
                for (int k = 1; k <= 10; k++) g.getRootView().dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * k, MotionEvent.ACTION_MOVE, gx + dx * k / 10, gy + dy * k / 10, 0));
                if (w[0].equals("hold")) settle(Long.parseLong(w[2]));
                g.getRootView().dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, gx + dx, gy + dy, 0));
                return false;
            case "touch":
                List<View> tr = roots();
                long tt = SystemClock.uptimeMillis();
                tr.get(tr.size() - 1).dispatchTouchEvent(MotionEvent.obtain(tt, tt, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0));
                tr.get(tr.size() - 1).dispatchTouchEvent(MotionEvent.obtain(tt, tt + 50, MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0));
                return false;
            case "net":
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the active network info changes: off saves and clears it, on restores it
                // (null if never switched off), and no connectivity broadcast is sent, as Android
                // sends on a change.
                if (w[1].equals("off")) network = cm.getActiveNetworkInfo();
                shadowOf(cm).setActiveNetworkInfo(w[1].equals("off") ? null : network);
                return true;
            case "photo":
                android.content.ContentValues cv = new android.content.ContentValues();
                cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".jpg");
                cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                cv.put(android.provider.MediaStore.MediaColumns.SIZE, 1);
                android.net.Uri photo = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                Bitmap b = Bitmap.createBitmap(Integer.parseInt(w[1]), Integer.parseInt(w[2].split("\\s+")[0]), Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.rgb((int) (Math.random() * 255), 120, 200));
                File jpg = new File(fancyTrip.library.MatisseLibrary.internal.utils.PathUtils.getPath(app, photo));
                jpg.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(jpg)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                System.out.println("(photo " + photo + ")");
                return true;
            case "screen":
                // Unlike Android, turning the screen on broadcasts no ACTION_SCREEN_ON; it only
                // restarts and resumes the top activity.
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
                System.out.println("? tap ID|TEXT, type ID TEXT, open ACTIVITY [k=v k:int=n k:long=n], fix LAT LNG [CITY [DISTRICT]], "
                        + "back [N], mapload, camera LAT LNG [ZOOM], markers, marker N, unity COMMAND [PARAM], swipe ID DY [DX], hold ID MS, touch X Y, net off|on, photo W H, screen off|on, services, "
                        + "youzan share TITLE|DESC|LINK|choose|login [true], shot FILE, quit");
                return true;
        }
    }

    /** The app's process is this one, with its pid (the one stubs/host/bin/logcat prints). */
    @Implements(android.os.Process.class)
    public static class HostProcess extends ShadowProcess {
        @Implementation
        protected static int myPid() {
            return (int) ProcessHandle.current().pid();
        }
    }

    /** The device's media scanner: a scanned image is added to MediaStore (copied where MediaStore keeps it) and its content uri called back (on the main thread). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @RealObject private MediaScannerConnection real;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                android.net.Uri uri = null;
                if (new File(path).isFile()) try {
                    android.content.ContentValues cv = new android.content.ContentValues();
                    cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
                    cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(path));
                    cv.put(android.provider.MediaStore.MediaColumns.SIZE, new File(path).length());
                    // Every scanned file goes into the images collection whatever its type, while
                    // Android's scanner files audio and video in their own collections; a path
                    // that is no file gets a null uri.
                    uri = context.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    File copy = new File(fancyTrip.library.MatisseLibrary.internal.utils.PathUtils.getPath(context, uri));
                    copy.getParentFile().mkdirs();
                    java.nio.file.Files.copy(new File(path).toPath(), copy.toPath());
                } catch (Exception e) {
                    uri = null; // a file MediaStore does not take is not added
                }
                android.net.Uri added = uri;
                if (done != null) new android.os.Handler(Looper.getMainLooper()).post(() -> done.onScanCompleted(path, added));
            }
        }

        @Implementation
        protected void scanFile(String path, String type) {
            scanFile(ReflectionHelpers.getField(real, "mContext"), new String[]{path}, new String[]{type}, ReflectionHelpers.getField(real, "mClient"));
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The system's apps, for an intent no app activity takes: the gallery hands back the newest photo, the camera writes one to EXTRA_OUTPUT. */
    private boolean system(Activity from, Intent intent) throws Exception {
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) return false;
        Intent data = null;
        if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
            android.net.Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (android.database.Cursor c = app.getContentResolver().query(images, new String[]{"_id"}, null, null, "_id DESC")) {
                // The picker answers at once with the highest _id, or cancels when there is none,
                // where a device's picker waits for the user's choice.
                if (c != null && c.moveToFirst()) data = new Intent().setData(android.content.ContentUris.withAppendedId(images, c.getLong(0)));
            }
        } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb((int) (Math.random() * 255), 160, 90));
            // A capture without EXTRA_OUTPUT throws here, where a device camera returns a small
            // bitmap in the result's data instead.
            try (java.io.OutputStream o = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath()) : app.getContentResolver().openOutputStream(out)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            data = new Intent();
        }
        if (intent.getExtras() != null) intent.getExtras().keySet();
        System.out.println("(" + intent.getAction() + (intent.getExtras() != null ? " " + intent.getExtras() : "") + (data == null ? ": cancelled)" : ": done)"));
        shadowOf(from).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return true;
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
        // Only FLAG_ACTIVITY_REORDER_TO_FRONT is honoured: every other start pushes a new
        // instance, while Android also applies flags such as FLAG_ACTIVITY_CLEAR_TOP and
        // SINGLE_TOP and the manifest's launch modes.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the app's work settle: runs the main looper with the clock, starts what the app asked for. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            for (View r : roots()) if (animating(r) && r.isAttachedToWindow()) frame(r); // a new window has no frame before its first layout
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // The tick follows the Robolectric uptime clock that idleFor advances, not the
            // wall-clock minute at which Android sends ACTION_TIME_TICK.
            if (SystemClock.uptimeMillis() / 60000 != minute) { // the system's tick at each minute of the clock
                minute = SystemClock.uptimeMillis() / 60000;
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) if (!system(top(), next)) start(next);
            for (int i = 0; i < stack.size(); i++) {
                while ((next = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) if (!system(stack.get(i).get(), next)) start(next);
            }
            Intent s;
            while ((s = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> c = services.get(s.getComponent());
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create();
                    services.put(s.getComponent(), c);
                    System.out.println("(service started: " + s.getComponent().getShortClassName() + ")");
                }
                // The start id is the number of running services, not a new id per start as
                // Android gives, so repeated starts of one service share it.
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
                // With no activity left the JVM exits, where a device would return to the home
                // screen.
                System.exit(0);
            }
            for (View r : roots()) pages(r);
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
                // The SDK lists only markers drawn on screen, which has no size here: take the list the app keeps.
                if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof Marker) return (List<Marker>) v;
                if (v instanceof Marker) return java.util.Collections.singletonList((Marker) v);
                if (v instanceof AMap && !((AMap) v).getMapScreenMarkers().isEmpty()) return ((AMap) v).getMapScreenMarkers();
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
        // An activity brought to the front (REORDER_TO_FRONT) covers the ones behind it, whatever their windows' order.
        for (ActivityController<? extends Activity> c : stack) if (c.get() != top()) roots.remove(c.get().getWindow().getDecorView());
        View decor = top().getWindow().getDecorView();
        int at = roots.indexOf(decor);
        if (at < 0) roots.add(0, decor);
        else roots = roots.subList(at, roots.size());
        return roots;
    }

    /** The length of the MP3 file or stream a media player is given, as a device reads it (its size at its first frame's bit rate). */
    private static int mp3Millis(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String at = (String) f.get(source);
            // Only the first three bytes set the rate, so a variable bit rate file gets a length a
            // device's player would not report; any failure, including an index past the table or
            // its zero entry, gives 0 ms.
            java.net.URLConnection c = (at.startsWith("http") ? new java.net.URL(at) : new File(at).toURI().toURL()).openConnection();
            byte[] b = new byte[3];
            try (java.io.InputStream in = c.getInputStream()) {
                new java.io.DataInputStream(in).readFully(b);
            }
            int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            return (int) (c.getContentLengthLong() * 8L / kbps[(b[2] & 0xF0) >> 4]);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A finger's tap at the middle of the view: what lies there and takes the touch gets it. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view of the class on screen. */
    private View first(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The value of the object's field of that type. */
    private static Object field(Object o, Class<?> type) throws Exception {
        for (Field f : o.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (type.isAssignableFrom(f.getType())) return f.get(o);
        }
        return null;
    }

    /** What a shop page asks of the app through the Youzan browser: share, a file, a login. */
    private void youzan(String[] w) throws Exception {
        YouzanBrowser b = null;
        for (View r : roots()) if (b == null) b = (YouzanBrowser) first(r, YouzanBrowser.class);
        if (w[1].equals("login")) {
            ((AbsAuthEvent) field(b, AbsAuthEvent.class)).call(b.getContext(), w.length > 2 && Boolean.parseBoolean(w[2]));
        } else if (w[1].equals("share")) {
            String[] g = (w.length > 2 ? w[2] : "").split("\\|", -1);
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("title", g[0]);
            o.addProperty("desc", g.length > 1 ? g[1] : "");
            o.addProperty("link", g.length > 2 ? g[2] : "");
            GoodsShareModel goods = new com.google.gson.Gson().fromJson(o, GoodsShareModel.class);
            ((AbsShareEvent) field(b, AbsShareEvent.class)).call(b.getContext(), goods);
        } else {
            shadowOf(b).getWebChromeClient().onShowFileChooser(b, uris -> System.out.println("(the page got " + Arrays.toString(uris) + ")"),
                    new WebChromeClient.FileChooserParams() {
                        public int getMode() { return MODE_OPEN; }
                        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                        public boolean isCaptureEnabled() { return false; }
                        public CharSequence getTitle() { return null; }
                        public String getFilenameHint() { return null; }
                        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"); }
                    });
        }
    }

    /** A view animation runs only while its view is drawn: the frames a screen would draw. */
    private static boolean animating(View v) {
        if (v.getAnimation() != null) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (animating(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Draws a frame of the window at the present time, as the screen does while an animation runs. */
    private static void frame(View root) throws Exception {
        Field info = View.class.getDeclaredField("mAttachInfo");
        info.setAccessible(true);
        Field time = info.getType().getDeclaredField("mDrawingTime");
        time.setAccessible(true);
        time.setLong(info.get(root), SystemClock.uptimeMillis());
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The web engine's part: a page the app loads or reloads is reported loaded to the browser's client. */
    private void pages(View v) {
        if (v instanceof WebView) {
            String key = shadowOf((WebView) v).getLastLoadedUrl() + " " + shadowOf((WebView) v).getReloadInvocations();
            // No page is fetched: onPageStarted and onPageFinished come back to back in one pass
            // with no progress or error callbacks, and each url and reload count is reported once.
            if (shadowOf((WebView) v).getLastLoadedUrl() != null && !key.equals(loaded.put(v, key))) {
                android.webkit.WebViewClient client = shadowOf((WebView) v).getWebViewClient();
                if (client != null) client.onPageStarted((WebView) v, shadowOf((WebView) v).getLastLoadedUrl(), null);
                if (client != null) client.onPageFinished((WebView) v, shadowOf((WebView) v).getLastLoadedUrl());
                System.out.println("(page loaded: " + shadowOf((WebView) v).getLastLoadedUrl() + ")");
            }
        } else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pages(((ViewGroup) v).getChildAt(i));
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
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (png == null) png = "screen" + (++shots) + ".png";
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.jumpDrawablesToCurrentState();
        root.draw(canvas);
        for (View r : roots()) {
            if (r == root || !(r.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            android.graphics.Rect at = new android.graphics.Rect();
            Gravity.apply(lp.gravity, r.getWidth(), r.getHeight(), new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            r.jumpDrawablesToCurrentState();
            r.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + new File(png).getAbsolutePath() + ")");
    }

    private void print(View v, String pad) {
        String id = name(v);
        if (v instanceof WebView && v.isShown()) {
            System.out.println(pad + "web" + (id != null ? " #" + id : "") + ": " + shadowOf((WebView) v).getLastLoadedUrl());
            return;
        }
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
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
