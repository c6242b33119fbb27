/*
 * Sends trimmed feedback text to the server on a network thread and shows the server's reply in a
 * toast. send checks input and connectivity before showing progress. The result is handled back on
 * the UI thread, and success closes the screen.
 */
package com.elnorex.phonelocation.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FeedbackDto;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

/**
 * 意见反馈：文字提交到服务端，提示服务端的答复
 */
public class FeedbackActivity extends BaseActivity {
    private EditText etContent;

    @Override
    protected int layoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        setTitle("意见反馈");
        showBack();
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.btSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btSend) {
            send();
        }
    }

    private void send() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            T.showShort(context, "请输入反馈内容");
            return;
        }
        // Both checks return before progress is shown, so the progress indicator appears only when
        // a request is actually made.
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(context, "请连接网络");
            return;
        }
        hideKeyboard();
        showProgress();
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .feedback(new FeedbackDto(content));
            // Toasts and finish must run on the UI thread, so the outcome is posted back there.
            // Progress is hidden for every outcome.
            runOnUiThread(() -> {
                hideProgress();
                // A null response is treated as a failed request, not as a refusal by the server.
                if (response == null) {
                    T.showShort(context, "请求失败，请重试");
                } else if (response.success()) {
                    // When the server message is empty, the default thanks text is shown instead.
                    T.showShort(context, TextUtils.isEmpty(response.getMessage()) ? "提交成功，感谢您的反馈" : response.getMessage());
                    finish();
                } else {
                    T.showShort(context, response.getMessage());
                }
            });
        });
    }
}
