/*
 * Shows a list of UserVO friends in a RecyclerView, one item_friend row each, with the remark as
 * the name and the user name below it. setDatas swaps the list and refreshes every row. Taps go to
 * the OnListener given through setListener, which has to be set before any row is tapped.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserVO> datas;

    private Context context;
    private OnListener listener;

    public FriendAdapter(Context context) {
        this.context = context;
    }


    /**
     * Assigns the caller's list without copying it, so later changes to that list reach the screen
     * only after another notify call. Returns this so calls can be chained.
     */
    public FriendAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemview = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO userVO = datas.get(position);
        // A null or empty remark shows a fixed placeholder label in dark gray. A set remark shows
        // as-is in the normal text color, as chosen on the next lines.
        viewHolder.tvName.setText(TextUtils.isEmpty(userVO.getFriendRemark())?"还未命名":
                userVO.getFriendRemark());
        int textColor = TextUtils.isEmpty(userVO.getFriendRemark())? context.getResources().getColor(R.color.dark_gray):
                context.getResources().getColor(R.color.ad_prefix_black);
        viewHolder.tvName.setTextColor(textColor);
        viewHolder.tvPhone.setText(userVO.getUserName());
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return datas == null ? 0 : datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        private TextView tvName;
        private TextView tvPhone;
        private ConstraintLayout clItemRoot;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            clItemRoot = itemView.findViewById(R.id.clItemRoot);
            clItemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the text currently shown in the row rather than the data item, so a friend
            // without a remark passes the placeholder label as friendRemark. The phone text is
            // trimmed; the name is not.
            listener.onItemClickListener(tvPhone.getText().toString().trim(),tvName.getText().toString());
        }

    }

    public void setListener(OnListener itemListener) {
        this.listener = itemListener;
    }

    public interface OnListener {
        void onItemClickListener(String targetUserName, String friendRemark);
    }
}
