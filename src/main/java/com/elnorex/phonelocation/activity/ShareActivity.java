/*
 * Shows a QR code for the app download URL and lets the user share it. initData reads the URL from
 * the cached login config and builds the bitmap on a new thread, then signals mHandler. The
 * handler hides the progress indicator and shows the image. The share button sends the bitmap when
 * there is one and the URL text otherwise.
 */
package com.elnorex.phonelocation.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppPhoneMgr;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.ZxingUtils;

public class ShareActivity extends BaseActivity {

    private TextView tvShare;
    private ImageView ivQrCode;

    @Override
    protected int layoutId() {
        return R.layout.activity_share;
    }

    private String url;
    private Bitmap QRCodeBitmap;
    private String fileName = "AppShareQRCode.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享应用");
        initData();
    }

    private void initData() {
        url = CacheUtils.getLoginData().getConfig("app_download_url", "");
        // A null or blank config value falls back to the app name, so the QR code then encodes
        // that name instead of a link.
        if (url == null || url.trim().equals("")) {
            url = PublicUtil.getAppName();
        }
        showProgress();
        // QR generation runs off the main thread; the ImageView is only touched afterwards, inside
        // mHandler.
        new Thread(() -> {
            QRCodeBitmap = ZxingUtils.createQRCodeBitmap(url, 400, 400, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
            mHandler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    protected void initView() {
        tvShare = findViewById(R.id.tvShare);
        ivQrCode = findViewById(R.id.ivQrCode);
        tvShare.setOnClickListener(v -> {
            // If generation has not finished yet or produced null, the click shares the URL string
            // instead.
            if (QRCodeBitmap != null) {
                AppPhoneMgr.shareImg(context, "分享应用", QRCodeBitmap);
            } else {
                AppPhoneMgr.shareText(context, "分享应用", url);
            }
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideProgress();
                    if (QRCodeBitmap != null) {
                        ivQrCode.setImageBitmap(QRCodeBitmap);
                    }
                    break;
            }
        }
    };
}
