/*
 * Binds a list of follow-request records to rows showing who asked, when, and the request state,
 * and reports taps on pending rows to a listener. setDatas replaces the list and redraws
 * everything. onBindViewHolder writes the row text and stores the row index in its ViewHolder, and
 * the holder's click handler reads the record at that index from the same list. Any status other
 * than ACCEPT or DENIED, null included, is treated as pending.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.util.TimeUtils;

import java.util.List;

/**
 * 关注请求列表。待处理（REQUEST）的请求可点击处理，已同意、已拒绝的只显示结果。
 */
public class FriendRequestMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JPushBean> datas;
    private Context context;
    private MessageAdapterListener messageAdapterListener;

    public FriendRequestMessageAdapter(Context context, MessageAdapterListener messageAdapterListener) {
        this.context = context;
        this.messageAdapterListener = messageAdapterListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it only show after another
     * notify call; returns this for chaining.
     */
    public FriendRequestMessageAdapter setDatas(List<JPushBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<JPushBean> getDatas() {
        return datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(context).inflate(R.layout.item_message_friend_request, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        JPushBean jPushBean = datas.get(position);
        FriendRequestStatusEnum status = jPushBean.getRequestStatus();
        viewHolder.tvContent.setText(jPushBean.getUserName() + " 请求关注你");
        // A createTime of 0 means unknown and leaves the date blank instead of formatting the
        // epoch.
        viewHolder.tvDate.setText(jPushBean.getCreateTime() == 0 ? "" : TimeUtils.convertTime(jPushBean.getCreateTime(), "yyyy-MM-dd HH:mm"));
        if (status == FriendRequestStatusEnum.ACCEPT) {
            viewHolder.tvStatus.setText("已同意");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#009933"));
        } else if (status == FriendRequestStatusEnum.DENIED) {
            viewHolder.tvStatus.setText("已拒绝");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#980000"));
        } else {
            viewHolder.tvStatus.setText("去处理");
            viewHolder.tvStatus.setTextColor(Color.parseColor("#1E6FD9"));
        }
        // Stored so the click handler can find the record; it is rewritten on every bind because
        // holders are reused for other rows.
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        // Before setDatas there is no list, and an empty count keeps the view from reading it.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        private TextView tvContent;
        private TextView tvDate;
        private TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvRequestContent);
            tvDate = itemView.findViewById(R.id.tvRequestDate);
            tvStatus = itemView.findViewById(R.id.tvRequestStatus);
            itemView.findViewById(R.id.itemRoot).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the index saved at the last bind.
            JPushBean jPushBean = datas.get(position);
            // 只有待处理的请求转给监听
            if (jPushBean.getRequestStatus() != FriendRequestStatusEnum.ACCEPT
                    && jPushBean.getRequestStatus() != FriendRequestStatusEnum.DENIED) {
                messageAdapterListener.onRequest(jPushBean);
            }
        }
    }

    /**
     * Called only for pending requests. The adapter never changes the record, so the caller must
     * update the data and call setDatas for the new state to show.
     */
    public interface MessageAdapterListener {
        void onRequest(JPushBean jPushBean);
    }
}
