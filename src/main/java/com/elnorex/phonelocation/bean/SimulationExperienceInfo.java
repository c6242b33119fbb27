/*
 * Holds three lists of map points for today, yesterday and the day before, and lets them travel
 * between Android components as a Parcelable. writeToParcel writes the lists in a fixed order and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 * CREATOR is what the platform calls to rebuild an instance from a Parcel.
 */
package com.elnorex.phonelocation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SimulationExperienceInfo implements Parcelable {
    private List<LatLng> toDayLatLngs;
    private List<LatLng> yesterdayLatLngs;
    private List<LatLng> dayBeforeYesterdayLatLngs;

    /**
     * Stores the given lists by reference, so later changes the caller makes to them show through
     * the getters.
     */
    public SimulationExperienceInfo(List<LatLng> toDayLatLngs, List<LatLng> yesterdayLatLngs, List<LatLng> dayBeforeYesterdayLatLngs) {
        this.toDayLatLngs = toDayLatLngs;
        this.yesterdayLatLngs = yesterdayLatLngs;
        this.dayBeforeYesterdayLatLngs = dayBeforeYesterdayLatLngs;
    }

    public List<LatLng> getToDayLatLngs() {
        return toDayLatLngs;
    }

    public void setToDayLatLngs(List<LatLng> toDayLatLngs) {
        this.toDayLatLngs = toDayLatLngs;
    }

    public List<LatLng> getYesterdayLatLngs() {
        return yesterdayLatLngs;
    }

    public void setYesterdayLatLngs(List<LatLng> yesterdayLatLngs) {
        this.yesterdayLatLngs = yesterdayLatLngs;
    }

    public List<LatLng> getDayBeforeYesterdayLatLngs() {
        return dayBeforeYesterdayLatLngs;
    }

    public void setDayBeforeYesterdayLatLngs(List<LatLng> dayBeforeYesterdayLatLngs) {
        this.dayBeforeYesterdayLatLngs = dayBeforeYesterdayLatLngs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is today, yesterday, day before; reading them in any other order would swap
        // the tracks without raising an error.
        dest.writeTypedList(this.toDayLatLngs);
        dest.writeTypedList(this.yesterdayLatLngs);
        dest.writeTypedList(this.dayBeforeYesterdayLatLngs);
    }

    /**
     * Reached through CREATOR; each list is rebuilt with the LatLng creator, in the same order
     * writeToParcel used.
     */
    protected SimulationExperienceInfo(Parcel in) {
        this.toDayLatLngs = in.createTypedArrayList(LatLng.CREATOR);
        this.yesterdayLatLngs = in.createTypedArrayList(LatLng.CREATOR);
        this.dayBeforeYesterdayLatLngs = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Parcelable.Creator<SimulationExperienceInfo> CREATOR = new Parcelable.Creator<SimulationExperienceInfo>() {
        @Override
        public SimulationExperienceInfo createFromParcel(Parcel source) {
            return new SimulationExperienceInfo(source);
        }

        @Override
        public SimulationExperienceInfo[] newArray(int size) {
            return new SimulationExperienceInfo[size];
        }
    };
}
