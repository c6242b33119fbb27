/*
 * Shows an app-named dialog whose WebView loads a bundled agreement page chosen by type. With the
 * checkbox option on, the ok button, the cancel button and the consent row appear, and checking
 * the box enables ok. Ok and cancel each call the optional listener and then dismiss. With the
 * option off, as with the one-argument constructor, those controls are hidden and the dialog only
 * displays the page.
 */
package com.elnorex.phonelocation.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.PublicUtil;

public class ProtocolDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnClickListener listener;
    private int type;
    private boolean isCheckBoxShow = false;
    private AppCompatCheckBox checkBox;

    public ProtocolDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickListener {
        void onOk();

        void onCancel();
    }

    /**
     * Leaves isCheckBoxShow false and type 0, so it shows the user agreement page with no buttons.
     */
    public ProtocolDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        init();
    }
    public ProtocolDialog(@NonNull Context context, boolean isCheckBoxShow, int type) {
        super(context, R.style.myDialogTheme);
        this.isCheckBoxShow = isCheckBoxShow;
        this.context = context;
        this.type = type;
        init();
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setContentView(R.layout.dialog_protocol);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            params = window.getAttributes();
        }
        if (params != null) {
            // Fixed at 280 dp wide and as tall as the window allows.
            params.width = DensityUtil.dp2px(280);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        Button btnCancel = findViewById(R.id.btnCancel);
        Button btOk = findViewById(R.id.bt_ok);
        TextView titleText = findViewById(R.id.toolbar_title);
        TextView tvProtocol = findViewById(R.id.tvProtocol);
        findViewById(R.id.ivReturn).setVisibility(View.GONE);
        titleText.setText(PublicUtil.getAppName());
        btOk.setOnClickListener(this);
        btOk.setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.llProtocolCheck).setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(this);
        btnCancel.setVisibility(isCheckBoxShow ? View.VISIBLE : View.GONE);
        checkBox = findViewById(R.id.cbProtocol);
        // Only the enabled state follows the box; the starting state of ok comes from the layout.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btOk.setEnabled(isChecked);
            }
        });
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Makes a ProtocolActivity.JsInterface, built from the app name and the COMPANY_NAME and
        // CUSTOMER_SERVICE_QQ metadata, reachable from page scripts as DuanZiObject. That needs
        // JavaScript, which is enabled below.
        webView.addJavascriptInterface(
                new ProtocolActivity.JsInterface(context, PublicUtil.getAppName(), PublicUtil.metadata("COMPANY_NAME"), PublicUtil.metadata("CUSTOMER_SERVICE_QQ")),
                "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);   //开启DatabaseEnabled
        webSettings.setGeolocationEnabled(true);  //启用地理定位
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Types 0, 1 and 2 pick the agreement, privacy or combined page and the matching label;
        // any other value loads nothing and keeps the layout's label.
        if (type == 0) {
            tvProtocol.setText("《用户使用协议》已阅读");
            webView.loadUrl("file:///android_asset/protocol.html");
        } else if (type == 1) {
            tvProtocol.setText("《隐私政策》已阅读");
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 2) {
            tvProtocol.setText("《用户协议和隐私政策》已阅读");
            webView.loadUrl("file:///android_asset/user_agreement_and_privacy_policy.html");
        }
    }

    @Override
    public void onClick(View v) {
        // Each button closes the dialog right after its callback returns, whether or not a
        // listener is set.
        switch (v.getId()) {
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onOk();
                }
                dismiss();
                break;
            case R.id.btnCancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
        }
    }
}
