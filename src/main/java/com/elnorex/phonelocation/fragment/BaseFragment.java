/*
 * Base for the app's fragments: once attached it keeps the host activity and uses it to build one
 * reusable progress dialog, one-off alert dialogs, and main-thread callbacks. showProgress creates
 * the progress dialog lazily, hideProgress closes it and onDestroy drops it. These calls must come
 * after onAttach, and before it showProgress does nothing.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Created on the first showProgress and reused afterwards, so repeated calls never stack two
     * dialogs.
     */
    private ProgressDialog loadingDialog;

    /**
     * 宿主 Activity，onAttach 时赋值
     */
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity() rather than the Context argument, so the field has the Activity type
        // that runOnUiThread and the dialogs need.
        this.context = getActivity();
    }

    /**
     * 默认的加载弹框
     */
    protected void showProgress() {
        showProgress(true);
    }

    /**
     * @param isCanCancel 是否点击空白取消弹对话框
     */
    protected void showProgress(boolean isCanCancel) {
        if (context == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        // Message and cancel flag are set on every call, so a later call with another flag changes
        // a dialog that is already visible.
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(isCanCancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Runs the action on the main thread while this fragment is still added: a screen left before
     * then gets nothing.
     */
    protected void runOnUiThreadIfAdded(Runnable action) {
        context.runOnUiThread(() -> {
            if (isAdded()) {
                action.run();
            }
        });
    }

    /**
     * 关闭加载弹框
     */
    protected void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(title, msg, okListener, cancelListener, true);
    }

    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        // With both listeners null the dialog has no buttons and closes only by cancelling, which
        // needs cancelable true.
        if (okListener != null) {
            builder.setPositiveButton("确定", okListener);
        }
        if (cancelListener != null) {
            builder.setNegativeButton("取消", cancelListener);
        }
        builder.create().show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Dismissed first and the reference cleared, so no dialog outlives the fragment and a
        // later showProgress would build a fresh one.
        hideProgress();
        loadingDialog = null;
        super.onDestroy();
    }
}
