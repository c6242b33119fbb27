// Stand-in for the Baidu map SDK's overlay description, built into an Overlay by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay build();
}
