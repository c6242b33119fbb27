/*
 * Shows the street-level panorama at a map point passed in through startIntent, with the phone
 * number from the same intent in the title. initView reads both extras and loads the panorama into
 * the PanoramaView, or only shows a toast when no point was passed. Of the view's callbacks only
 * load errors are acted on. onResume, onPause and onDestroy are forwarded to the view so it
 * follows the activity lifecycle.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.R;

/**
 * 全景：展示某一位置的街景图
 */
public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {
    private static final String EXTRA_LATLNG = "extra_latlng";
    private static final String EXTRA_PHONE = "extra_phone";

    private PanoramaView mPanoView;

    /**
     * Writes the two extras that initView reads back; a null latLng is allowed and ends in the
     * no-location toast.
     */
    public static void startIntent(Activity mActivity, LatLng latLng, String phone) {
        Intent intent = new Intent(mActivity, PanoramaActivity.class);
        intent.putExtra(EXTRA_LATLNG, latLng);
        intent.putExtra(EXTRA_PHONE, phone);
        mActivity.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    protected void initView() {
        showBack();
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        // A missing or empty phone gives the plain title, otherwise the number followed by a space
        // and the suffix.
        setTitle(TextUtils.isEmpty(phone) ? "全景" : phone + " 全景");
        mPanoView = findViewById(R.id.panoramaView);
        mPanoView.setPanoramaViewListener(this);
        LatLng latLng = getIntent().getParcelableExtra(EXTRA_LATLNG);
        // 没有位置时无法加载街景
        if (latLng == null) {
            Toast.makeText(this, "暂无位置信息，无法查看街景", Toast.LENGTH_SHORT).show();
        } else {
            // Longitude goes first in this call, the reverse of the LatLng field order.
            mPanoView.setPanorama(latLng.longitude, latLng.latitude);
        }
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {

    }

    @Override
    public void onLoadPanoramaError(String s) {
        // 回调可能不在主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PanoramaActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    protected void onResume() {
        // The view is resumed before the activity's own onResume and paused before its onPause.
        mPanoView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPanoView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the panorama view before the activity is torn down.
        mPanoView.destroy();
        super.onDestroy();
    }
}
