/*
 * Shows the first-run consent dialog: a welcome line, the user agreement and privacy policy text,
 * and a permission note. Layout and spans are built in onCreate, so none of the views exist until
 * the dialog is first shown. The two bracketed titles in the text are clickable and open
 * ProtocolActivity, the second with isPrivacy set. The primary and secondary buttons dismiss the
 * dialog and then report consent or rejection to the listener.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.util.PublicUtil;

public class FirstProtocolDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ProtocolClickListener listener;

    public FirstProtocolDialog(Context context) {
        super(context, R.style.dialog_translation);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * setCancelable(false) leaves the two buttons as the only way to close the dialog.
     */
    private void init() {
        setContentView(R.layout.dialog_first_protocol);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            int screenWidth = getScreenWidth(mContext);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width is 80 percent of the screen, for example 864 px on a 1080 px screen.
            attributes.width = (int) (screenWidth * 0.8);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        PublicUtil.setTextViewBold(tvTitle);
        SpannableStringBuilder style = new SpannableStringBuilder();
        String appName = PublicUtil.getAppName();
        style.append("欢迎您使用").append(appName)
                .append("\n").append("我们非常重视您的隐私和个人信息保护，请您充分阅读并理解《用户协议》和《隐私政策》，我们将按照前述政策为您提供更好的服务，" +
                "点击同意按钮表示您同意以上协议。\n" + "以下为权限说明：\n").append("地图功能需获取定位权限，用于显示您的位置信息");

        ClickableSpan userAgreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mContext.startActivity(new Intent(mContext, ProtocolActivity.class));
            }
        };
        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, ProtocolActivity.class);
                intent.putExtra("isPrivacy", true);
                mContext.startActivity(intent);
            }
        };
        // Span offsets count from the fixed text. Five welcome characters, the app name and a
        // newline put the second sentence at appNameLength + 6, and the user agreement title's
        // opening bracket is 27 characters into that sentence. With a 4-character name, the
        // agreement link covers 37 to 43 and the privacy link 44 to 50, brackets included.
        // Changing any fixed text before them shifts these ranges.
        int appNameLength = appName.length();
        style.setSpan(userAgreementClickableSpan, appNameLength + 33, appNameLength + 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyPolicyClickableSpan, appNameLength + 40, appNameLength + 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        // Colours the text black from the start through the permission heading line, stopping
        // before its newline and the last sentence.
        style.setSpan(foregroundColorSpan, 0, appNameLength + 91, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userAgreementColorSpan = new ForegroundColorSpan(Color.parseColor("#005BDD"));
        style.setSpan(userAgreementColorSpan, appNameLength + 33, appNameLength + 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan privacyPolicyColorSpan = new ForegroundColorSpan(Color.parseColor("#005BDD"));
        style.setSpan(privacyPolicyColorSpan, appNameLength + 40, appNameLength + 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the clickable spans would not react to taps. Setting the text
        // again afterwards shows the builder with its colour spans applied.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(style);
        findViewById(R.id.tvPrimary).setOnClickListener(this);
        findViewById(R.id.tvSecondary).setOnClickListener(this);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5, plus 0.5, cast to 138.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    public FirstProtocolDialog setListener(ProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ProtocolClickListener {
        void onConsent();

        void onReject();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back. A listener must be set by then, as it is used without a
        // null check.
        dismiss();
        switch (v.getId()) {
            case R.id.tvSecondary:
                listener.onReject();
                break;
            case R.id.tvPrimary:
                listener.onConsent();
                break;
        }
    }
}
