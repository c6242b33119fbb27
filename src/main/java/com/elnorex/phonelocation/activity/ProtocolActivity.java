/*
 * Shows either the privacy policy or the user agreement from a bundled asset page in a WebView,
 * chosen by a boolean intent extra. A checkbox enables the OK button, which just closes the
 * screen. JavaScript is on, and a JsInterface holding the app name and two metadata values is
 * attached as "DuanZiObject" so the page scripts can read them.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.PublicUtil;

public class ProtocolActivity extends BaseActivity {

    private boolean isPrivacy;

    /**
     * Passing true opens the privacy page; false opens the user agreement.
     */
    public static void startActivity(Context context, boolean isPrivacy) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("isPrivacy", isPrivacy);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        showBack();
        if (getIntent() != null) {
            // A missing extra reads as false, so a plain launch such as the one in
            // RegisterActivity shows the user agreement.
            isPrivacy = getIntent().getBooleanExtra("isPrivacy", false);
        }
        if (isPrivacy) {
            setTitle("隐私协议");
        } else {
            setTitle("用户协议");
        }
        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button btOk = findViewById(R.id.bt_ok);
        // The OK button is enabled only while the box is checked; its starting state comes from
        // the layout.
        cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btOk.setEnabled(isChecked);
            }
        });
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so callers learn nothing about the checkbox.
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Added before loadUrl so page scripts can call it as soon as the page loads.
        webView.addJavascriptInterface(new JsInterface(this, PublicUtil.getAppName(),
                PublicUtil.metadata("COMPANY_NAME"), PublicUtil.metadata("CUSTOMER_SERVICE_QQ")), "DuanZiObject");
        /*设置自适应屏幕，两者合用*/
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /*将图片调整到适合webView的大小*/
        settings.setLoadWithOverviewMode(true);
        /*设置是否启动数据库功能*/
        settings.setDatabaseEnabled(true);
        /*启动地理位置的功能*/
        settings.setGeolocationEnabled(true);
        /*设置是否支持JavaScript*/
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (isPrivacy) {
            // Both pages are local files from the app's assets folder.
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else {
            webView.loadUrl("file:///android_asset/protocol.html");
        }
    }

    public static class JsInterface {
        private Context mContext;
        private String appName;
        private String companyName;
        private String qq;

        public JsInterface(Context c, String appN, String cName, String qq) {
            mContext = c;
            appName = appN;
            this.companyName = cName;
            this.qq = qq;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            // Returns the metadata value read under "CUSTOMER_SERVICE_QQ".
            return qq;
        }
    }
}
