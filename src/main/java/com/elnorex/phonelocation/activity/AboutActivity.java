/*
 * Shows the About screen with a back button and a "关于" title. The version label is "V" plus the
 * versionName that PackageManager reports for this package. The customer-service QQ line is filled
 * from PublicUtil.metadata and hidden when that value is null or blank.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.PublicUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int layoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("关于");
        TextView textView=findViewById(R.id.tvVersionName);
        String qq= PublicUtil.metadata("CUSTOMER_SERVICE_QQ");
        TextView tvQQ=findViewById(R.id.tvQQ);
        tvQQ.setText("客服QQ："+qq);
        findViewById(R.id.tvQQ).setVisibility((qq==null||qq.trim().equals(""))?View.GONE:View.VISIBLE);
        // If the package lookup fails, only the stack trace is printed and the version label keeps
        // its layout text.
        try {
            textView.setText("V"+getVersionName(this,getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应用的版本名
     */
    private String getVersionName(Context context, String pkName) throws Exception {
        PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkName, 0);
        return packInfo.versionName;
    }
}
