/*
 * Supplies fixed sample route data for a simulated experience. getOneData builds three short lists
 * of map points, each given as latitude then longitude, and wraps them in a
 * SimulationExperienceInfo as its today, yesterday and day-before-yesterday tracks.
 */
package com.elnorex.phonelocation.bean;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SimulationExperienceDataUtil {
    public static final String oneAddress = "北京市东城区前门东大街3号";

    /**
     * Builds new lists on every call, so a caller can change the result without affecting later
     * calls.
     */
    public static SimulationExperienceInfo getOneData() {
        List<LatLng> lngs1 = new ArrayList<>();
        lngs1.add(new LatLng(39.908097, 116.415650));
        lngs1.add(new LatLng(39.908910, 116.415412));
        lngs1.add(new LatLng(39.908782, 116.413108));
        lngs1.add(new LatLng(39.910826, 116.413108));
        List<LatLng> lngs2 = new ArrayList<>();
        // Starts at the same point that ends the first list, so the first two tracks join end to
        // end; the third list begins elsewhere.
        lngs2.add(new LatLng(39.910826, 116.413108));
        lngs2.add(new LatLng(39.908401, 116.405953));
        lngs2.add(new LatLng(39.914005, 116.405782));
        lngs2.add(new LatLng(39.914119, 116.409344));
        List<LatLng> lngs3 = new ArrayList<>();
        lngs3.add(new LatLng(39.911123, 116.418013));
        lngs3.add(new LatLng(39.914389, 116.417842));
        lngs3.add(new LatLng(39.914472, 116.424472));
        lngs3.add(new LatLng(39.916775, 116.424301));
        return new SimulationExperienceInfo(lngs1, lngs2, lngs3);
    }
}
