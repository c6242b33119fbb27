/*
 * Launches ExperienceActivity the way a host screen would, through its startIntent helper with the
 * built-in simulation sample, and checks that the address label and the map follow the day the
 * user picks. assertTrack is the shared check. It reads overlay indices 0 to 2 as polyline, start
 * marker and end marker. That only works if every day switch replaces the overlays rather than
 * adding to them.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.activity.ExperienceActivity;
import com.elnorex.phonelocation.bean.SimulationExperienceDataUtil;
import com.elnorex.phonelocation.bean.SimulationExperienceInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Experience: the sample tracks by day. */
public class ExperienceTest extends AppTestCase {

    /**
     * Expected lists must be non-empty, or get(0) throws. Equality is decided by List and LatLng
     * equals.
     */
    private static void assertTrack(BaiduMap map, List<LatLng> expected) {
        assertEquals(expected, ((Polyline) map.getOverlays().get(0)).getPoints());
        assertEquals(expected.get(0), ((Marker) map.getOverlays().get(1)).getPosition());
        assertEquals(expected.get(expected.size() - 1), ((Marker) map.getOverlays().get(2)).getPosition());
    }

    @Test
    public void sampleTracksOfTodayYesterdayAndTheDayBefore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExperienceActivity.startIntent(host, "158****8888", SimulationExperienceDataUtil.oneAddress,
                SimulationExperienceDataUtil.getOneData());
        // The activity is built from the intent that startIntent recorded on the host, so the
        // screen receives exactly the extras a real caller passes.
        ExperienceActivity activity = Robolectric.buildActivity(ExperienceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(SimulationExperienceDataUtil.oneAddress, ((TextView) activity.findViewById(R.id.tvAddress)).getText().toString());
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // A second getOneData call supplies the expected points, so the test assumes the sample
        // data is the same on every call.
        SimulationExperienceInfo sample = SimulationExperienceDataUtil.getOneData();
        assertTrack(map, sample.getToDayLatLngs());
        activity.findViewById(R.id.tvYesterday).performClick();
        assertTrack(map, sample.getYesterdayLatLngs());
        // In this screen tvDate is the control bound to the day before yesterday.
        activity.findViewById(R.id.tvDate).performClick();
        assertTrack(map, sample.getDayBeforeYesterdayLatLngs());
    }
}
