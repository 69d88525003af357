package com.taldetra.ar.fancytrip.map;

import android.app.Activity;
import android.graphics.Point;
import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.MapView;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.taldetra.ar.fancytrip.Settle;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mv = new MapView(a);
        a.setContentView(mv);
        mv.onCreate(null);
        AMap map = mv.getMap();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(29.05, 110.48), 16, 0, 0)));
        Settle.run(500);
        System.out.println("SIZE " + mv.getWidth() + "x" + mv.getHeight());
        System.out.println("CAM " + map.getCameraPosition());
        Projection p = map.getProjection();
        System.out.println("PROJ " + p);
        VisibleRegion vr = p.getVisibleRegion();
        System.out.println("VR " + vr + " bounds " + (vr == null ? null : vr.latLngBounds));
        System.out.println("SCREEN " + p.toScreenLocation(new LatLng(29.05, 110.48)) + " " + p.toScreenLocation(new LatLng(29.06, 110.49)));
        System.out.println("FROM " + p.fromScreenLocation(new Point(100, 100)));
        Marker m = map.addMarker(new MarkerOptions().position(new LatLng(29.05, 110.48)));
        System.out.println("MARKERS " + map.getMapScreenMarkers());
    }
}
