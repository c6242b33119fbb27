/*
 * Builds and at once shows an AlertDialog with a title, content and one or two buttons from a
 * custom layout. Builder collects the texts, the back-key flag and the listener, and build hands
 * them to the private constructor, which inflates the view, wires the buttons and calls show;
 * there is no separate show step. Each button dismisses the dialog before calling its listener
 * method, so a listener can open another dialog without this one staying on top.
 */
package com.elnorex.phonelocation.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;

/**
 * 文字提示弹框：标题、内容、一个或两个按钮。点任一按钮先关闭弹框，再回调监听。
 * 用法：new Builder(context, 标题, 内容, 按钮一).twoButton(按钮二).isCancelable().listener(..).build(false)
 */
public class DialogTextViewBuilder {

    private final AlertDialog alertDialog;

    public interface DialogOnClickListener {
        void oneClick();

        void twoClick();
    }

    /**
     * 只需处理部分按钮时使用
     */
    public static class ListenerRealize implements DialogOnClickListener {
        /**
         * Empty callbacks; subclass and override only the button you need.
         */
        @Override
        public void oneClick() {

        }

        @Override
        public void twoClick() {

        }
    }

    private DialogTextViewBuilder(final Builder builder, boolean canceledOnTouchOutside) {
        // Inflated without a parent because the AlertDialog provides the container through
        // setView.
        View view = LayoutInflater.from(builder.context).inflate(R.layout.dialog_text_view_builder, null);
        alertDialog = new AlertDialog.Builder(builder.context).setView(view).create();
        // Defaults to false, so without isCancelable the back key does not close the dialog.
        alertDialog.setCancelable(builder.cancelable);
        // 点击空白可关闭时，返回键同样可关闭
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        ((TextView) view.findViewById(R.id.tvDialogTitle)).setText(builder.title);
        ((TextView) view.findViewById(R.id.tvDialogContent)).setText(builder.content);
        TextView tvOne = view.findViewById(R.id.tvDialogOne);
        tvOne.setText(builder.oneText);
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed even with no listener, so a button always closes the dialog.
                alertDialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.oneClick();
                }
            }
        });
        TextView tvTwo = view.findViewById(R.id.tvDialogTwo);
        // twoText stays null unless twoButton was called, which hides the second button; an empty
        // string still shows it.
        tvTwo.setVisibility(builder.twoText == null ? View.GONE : View.VISIBLE);
        tvTwo.setText(builder.twoText);
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (builder.listener != null) {
                    builder.listener.twoClick();
                }
            }
        });
        // Shown inside the constructor, so the builder's context must be able to host a window at
        // build time.
        alertDialog.show();
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final String content;
        private final String oneText;
        private String twoText;
        /**
         * False until isCancelable is called, and the builder has no way to set it back.
         */
        private boolean cancelable;
        private DialogOnClickListener listener;

        public Builder(Context context, String title, String content, String oneText) {
            this.context = context;
            this.title = title;
            this.content = content;
            this.oneText = oneText;
        }

        /**
         * 显示第二个按钮
         */
        public Builder twoButton(String twoText) {
            this.twoText = twoText;
            return this;
        }

        /**
         * 允许返回键关闭（默认不允许）
         */
        public Builder isCancelable() {
            this.cancelable = true;
            return this;
        }

        public Builder listener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 创建并显示弹框
         *
         * @param canceledOnTouchOutside 点击空白是否关闭
         */
        public DialogTextViewBuilder build(boolean canceledOnTouchOutside) {
            // Each call creates and shows a new dialog, so calling build twice shows two.
            return new DialogTextViewBuilder(this, canceledOnTouchOutside);
        }
    }
}
