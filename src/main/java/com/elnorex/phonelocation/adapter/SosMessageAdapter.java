/*
 * Lists SOS records from SosInfoVO, building each row from the record's status. A pending record
 * shows a help request in red, the help time, a view-location label and an arrow. Any other status
 * shows a safe message in green with both the help and the safe times. Only pending rows react to
 * a tap, which goes to SosMessageAdapterListener.onSosMessageClick.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.common.vo.SosInfoVO;
import com.elnorex.phonelocation.net.net.constants.SosStatusEnum;
import com.elnorex.phonelocation.util.TimeUtils;

import java.util.List;

public class SosMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SosInfoVO> datas;
    private Context context;
    private SosMessageAdapterListener messageAdapterListener;

    public SosMessageAdapter(Context context,SosMessageAdapterListener messageAdapterListener) {
        this.context = context;
        this.messageAdapterListener = messageAdapterListener;
    }

    public SosMessageAdapter setDatas(List<SosInfoVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<SosInfoVO> getDatas() {
        return datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemview = LayoutInflater.from(context).inflate(R.layout.item_message_sos, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        SosInfoVO sosInfoVO = datas.get(position);
        SosStatusEnum statusEnum = sosInfoVO.getStatus();
        // Every status other than PENDING is shown as the safe case, not just one specific value.
        viewHolder.tvContent.setText(statusEnum == SosStatusEnum.PENDING ? sosInfoVO.getUserName()+" 正在向你求助": sosInfoVO.getUserName()+"  已安全");
        viewHolder.tvContent.setTextColor(statusEnum == SosStatusEnum.PENDING ? Color.parseColor("#980000"):Color.parseColor("#009933"));
        // Times are formatted by TimeUtils.convertTime with the pattern yyyy-MM-dd HH:mm.
        // getHelpTime is read for every record, pending or not.
        viewHolder.tvSosDate.setText(TimeUtils.convertTime(sosInfoVO.getHelpTime().getTime(),"yyyy-MM-dd HH:mm"));
        viewHolder.tvSafeDate.setVisibility(statusEnum == SosStatusEnum.PENDING ? View.GONE:View.VISIBLE);
        // getSafeTime is read only for non-pending records, so a pending record may have no safe
        // time. The leading dash makes the safe time read as the end of a range after the help
        // time.
        viewHolder.tvSafeDate.setText(statusEnum == SosStatusEnum.PENDING ? "": " — "+TimeUtils.convertTime(sosInfoVO.getSafeTime().getTime(),"yyyy-MM-dd HH:mm"));
        viewHolder.tvStatus.setText(statusEnum == SosStatusEnum.PENDING ? "查看位置":"");
        // INVISIBLE rather than GONE keeps the arrow's space, so the row layout stays the same in
        // both states.
        viewHolder.ivClick.setVisibility(statusEnum  == SosStatusEnum.PENDING ? View.VISIBLE:View.INVISIBLE);
        // Stored so onClick can find the record. It is rewritten on every bind, so a recycled
        // holder points at its current row.
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are drawn until setDatas is called.
        return datas == null ? 0 : datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int position;

        private TextView tvContent;
        private TextView tvSosDate;
        private TextView tvSafeDate;
        private TextView tvStatus;
        private View ivClick;
        private RelativeLayout itemRoot;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvSosDate = itemView.findViewById(R.id.tvSosDate);
            tvSafeDate = itemView.findViewById(R.id.tvSafeDate);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            ivClick = itemView.findViewById(R.id.ivClick);
            itemRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.itemRoot:
                    SosInfoVO sosInfoVO = datas.get(position);
                    // Taps on records that are not pending are ignored, which matches their hidden
                    // arrow.
                    if (sosInfoVO.getStatus() == SosStatusEnum.PENDING){
                        messageAdapterListener.onSosMessageClick(sosInfoVO);
                    }
                    break;
            }
        }
    }

    public interface SosMessageAdapterListener{
        void onSosMessageClick(SosInfoVO sosInfoVO);
    }
}
