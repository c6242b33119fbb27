/*
 * Friend list whose first row is an add-friend header and whose other rows show friend remarks.
 * getItemViewType marks position 0 as HEADER, and onCreateViewHolder inflates the matching layout
 * and stores the header view in headerView. The ViewHolder constructor compares its view with that
 * field to decide which child views to look up and wire. Taps on a friend row go to
 * FriendListener.onFriend with that row's UserVO; taps on the header go to onAdd.
 */
package com.elnorex.phonelocation.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class FriendHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type values returned by getItemViewType; only position 0 gets HEADER.
     */
    private final int HEADER = 1;
    private final int DATA = 0;
    private List<UserVO> datas;

    private Activity activity;
    private FriendListener friendListener;
    /**
     * Set just before the header holder is built, so the holder's constructor can recognize the
     * header view by identity.
     */
    private View headerView;

    public FriendHeaderAdapter(Activity activity, FriendHeaderAdapter.FriendListener friendListener) {
        this.activity = activity;
        this.friendListener = friendListener;
    }


    public FriendHeaderAdapter setDatas(List<UserVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<UserVO> getDatas() {
        return datas;
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : DATA;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemview;
        if (viewType == HEADER) {
            itemview = LayoutInflater.from(activity).inflate(R.layout.item_friend_header, parent, false);
            // Must be assigned before new ViewHolder runs below, because the constructor reads it
            // to choose the header or data bindings.
            this.headerView = itemview;
        } else {
            itemview = LayoutInflater.from(activity).inflate(R.layout.item_header_friend_data, parent, false);
        }
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows get nothing bound; their content comes from the layout. For a data row at
        // position p the item is datas.get(p), the same index the click handler uses.
        int type = getItemViewType(position);
        if (type == DATA) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO userVO = datas.get(position);
            viewHolder.tvName.setText(TextUtils.isEmpty(userVO.getFriendRemark())?"":
                    userVO.getFriendRemark());
            viewHolder.position = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, with the header counted inside it rather than added. A null
        // list gives zero rows, so no header either.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        private TextView tvName;
        private LinearLayout clItemRoot;
        private LinearLayout itemHeaderRoot;
        private TextView tvHint;

        public ViewHolder(View itemView) {
            super(itemView);
            if (headerView == itemView) {
                itemHeaderRoot = itemView.findViewById(R.id.itemHeaderRoot);
                tvHint = itemView.findViewById(R.id.tvHint);
                itemHeaderRoot.setOnClickListener(this);
            } else {
                tvName = itemView.findViewById(R.id.tvName);
                clItemRoot = itemView.findViewById(R.id.clItemRoot);
                clItemRoot.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatch is by the clicked view's id: clItemRoot for data rows, itemHeaderRoot for
            // the header.
            switch (v.getId()) {
                case R.id.clItemRoot:
                    UserVO userVO = datas.get(position);
                    // The user name is passed both as targetUserName and as friendPhone.
                    friendListener.onFriend(userVO.getUserName(),userVO.getFriendRemark(),userVO.getUserName(),userVO.getFriendshipId());
                    break;
                case R.id.itemHeaderRoot:
                    callBackAddFriend();
                    break;
            }
        }
    }

    private void callBackAddFriend() {
        // onAdd is skipped when the adapter was built without a listener.
        if (friendListener != null) {
            friendListener.onAdd();
        }
    }

    public interface FriendListener {
        void onFriend(String targetUserName,String remark,String friendPhone,long friendShipId);

        void onAdd();
    }
}
