/*
 * Opens AddressActivity through its startIntent helper from a bare host activity and checks number
 * lookup from end to end. A seven-digit number is refused with a toast. A full number fills in
 * region, area code and carrier, marks the geocoded point on the Baidu map, and its last detail
 * row opens PanoramaActivity at that same point.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Number lookup: home region from the prefix data in assets, geocoded city on the map. */
public class NumberLookupTest extends AppTestCase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeRegionOfANumberOnTheMapWithDetailsAndPanorama() {
        // The plain Activity serves only as a launcher. The intent that startIntent records on its
        // shadow is passed to buildActivity, so AddressActivity gets the same extras as on a real
        // launch.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddressActivity.startIntent(host, true, "");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        // Seven digits fall short of a full number and must be rejected with a toast before any
        // lookup runs.
        phone.setText("1380100");
        activity.findViewById(R.id.tvQuery).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13801001234");
        activity.findViewById(R.id.tvQuery).performClick();
        waitFor("the number's details", () -> text(activity, R.id.tvPhone).equals("13801001234"));
        assertEquals("北京 北京", text(activity, R.id.tvAddressText));
        assertEquals("010", text(activity, R.id.tvAreaText));
        assertEquals("中国移动", text(activity, R.id.tvSIMTypeText));
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The first map overlay is expected to be the marker; its coordinates are compared with a
        // 1e-9 tolerance, in effect exactly.
        LatLng marked = ((Marker) map.getOverlays().get(0)).getPosition();
        assertEquals(39.915, marked.latitude, 1e-9);
        assertEquals(116.404, marked.longitude, 1e-9);

        ViewGroup details = activity.findViewById(R.id.addressData);
        // The last child of the details group is the panorama entry. Its intent must carry a
        // LatLng equal to the marked one.
        details.getChildAt(details.getChildCount() - 1).performClick();
        Intent panorama = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), panorama.getComponent().getClassName());
        assertEquals(marked, panorama.getParcelableExtra("extra_latlng"));
    }
}
