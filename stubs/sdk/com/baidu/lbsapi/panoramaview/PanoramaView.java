// Stand-in for the Baidu panorama SDK's view (a renderer): has no imagery, so every load reports an error to its listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * This stub always reports an error right after the begin callback, where the library loads
     * imagery for the coordinates.
     */
    public void setPanorama(double longitude, double latitude) {
        handler.post(() -> {
            PanoramaViewListener l = listener;
            if (l != null) {
                l.onLoadPanoramaBegin();
                l.onLoadPanoramaError("no panorama at " + longitude + "," + latitude);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
