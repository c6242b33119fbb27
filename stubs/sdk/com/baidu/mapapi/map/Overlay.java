// Stand-in for the Baidu map SDK's overlay placed on a map (draws nothing).
package com.baidu.mapapi.map;

public abstract class Overlay {
    private int zIndex;

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }
}
