/*
 * Shows purchasable ProductVO items as selectable cards and tracks which one is chosen. Each card
 * shows the old price struck through, the current price, a feature text built from the product's
 * features, and a badge. The checked flag stored on each ProductVO drives the card's highlighted
 * look. A tap reports the price to PayAdapterListener.onCheckMoney, clears every item's flag,
 * marks the tapped item and stores it in checkedProduct, then redraws all rows, so the tapped item
 * is the only checked one afterwards.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductVO> datas;
    /**
     * Tracks the selection apart from the per-item flags. setCheckedProduct only stores the value
     * and neither sets isChecked nor redraws, so a card's look follows the item's own flag, not
     * this field.
     */
    private ProductVO checkedProduct;

    private Context context;
    private PayAdapterListener payAdapterListener;

    public ProductAdapter(Context context, PayAdapterListener payAdapterListener) {
        this.context = context;
        this.payAdapterListener = payAdapterListener;
    }

    public ProductVO getCheckedProduct() {
        return checkedProduct;
    }

    public ProductAdapter setCheckedProduct(ProductVO checkedProduct) {
        this.checkedProduct = checkedProduct;
        return this;
    }

    public ProductAdapter setDatas(List<ProductVO> datas) {
        this.datas = datas;
        notifyDataSetChanged();
        return this;
    }

    public List<ProductVO> getDatas() {
        return datas;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemview = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        ProductVO productVO = datas.get(position);
        // Prices are shown with String.valueOf and no currency formatting.
        viewHolder.oldPriceTextView.setText(String.valueOf(productVO.getOldPrice()));
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the view's other paint flags. Because every old
        // price is struck, the flag never needs clearing on recycled views.
        viewHolder.oldPriceTextView.setPaintFlags(viewHolder.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tvOldUnit.setPaintFlags(viewHolder.oldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.currentPriceTextView.setText(String.valueOf(productVO.getPrice()));
        viewHolder.featuresTextView.setText(getProductFeatureStr(productVO));
        // Must run after setText, since visibleOrGone decides from the text already in the view.
        visibleOrGone(viewHolder.featuresTextView);
        visibleOrGone(viewHolder.oldPriceTextView);

        // The checked card gets the checked background, text_color price text and a filled badge
        // with white text. Unchecked cards get the plain background, an outlined badge and orange
        // price text.
        viewHolder.ll_product_wrapper.setBackground(productVO.isChecked() ? ContextCompat.getDrawable(context, R.drawable.bg_common_product_item_checked) : ContextCompat.getDrawable(context, R.drawable.bg_common_product_item));
        viewHolder.currentPriceTextView.setTextColor(productVO.isChecked() ? context.getResources().getColor(R.color.text_color) :
                context.getResources().getColor(R.color.orange_color));
        viewHolder.tvUnit.setTextColor(productVO.isChecked() ? context.getResources().getColor(R.color.text_color) :
                context.getResources().getColor(R.color.orange_color));
        viewHolder.maker.setBackgroundResource(productVO.isChecked() ? R.drawable.oval_blue : R.drawable.frame_blue);
        viewHolder.maker.setTextColor(productVO.isChecked() ? context.getResources().getColor(R.color.ad_prefix_white) :
                context.getResources().getColor(R.color.colorPrimary));

        // Badge text is "V" followed by the short feature strings, one per line when the product
        // has several features.
        viewHolder.maker.setText("V" + getProductFeatureUnitStr(productVO));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout ll_product_wrapper;
        private TextView featuresTextView;
        private TextView oldPriceTextView;
        private TextView tvOldUnit;
        private TextView currentPriceTextView;
        private TextView tvUnit;
        private TextView maker;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_product_wrapper = itemView.findViewById(R.id.ll_product_wrapper);
            featuresTextView = itemView.findViewById(R.id.tv_product_features);
            oldPriceTextView = itemView.findViewById(R.id.tv_old_price);
            tvOldUnit = itemView.findViewById(R.id.tv_old_unit);
            currentPriceTextView = itemView.findViewById(R.id.tv_current_price);
            tvUnit = itemView.findViewById(R.id.tv_unit);
            maker = itemView.findViewById(R.id.maker);

            // Attaches this holder as the click listener only when the item view has no listener
            // of its own.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap before the next layout pass after a refresh has no position yet, and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The price is sent to the listener before the selection changes.
            payAdapterListener.onCheckMoney(String.valueOf(datas.get(getAdapterPosition()).getPrice()));
            clearChecked();
            checkedProduct = datas.get(getAdapterPosition());
            checkedProduct.setChecked(true);
            // A full refresh is needed because the previously checked card, wherever it sits in
            // the list, must also redraw as unchecked.
            ProductAdapter.this.notifyDataSetChanged();
        }
    }


    private void visibleOrGone(TextView textView) {
        // Text that is only whitespace counts as empty and hides the view.
        if (textView.getText().toString().trim().length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one short line per feature for the badge. Each line holds the amount description
     * and/or the expire length with no units, or a fixed permanent label when neither limit
     * applies, and the lines are joined with newlines.
     */
    private String getProductFeatureUnitStr(ProductVO item) {
        return Linq.of(item.getProductFeatures())
                .map(pf -> {
                    StringBuilder sb = new StringBuilder();
                    if (pf.isLimitAmount()) {
                        sb.append(pf.getAmountDesc());
                    }
                    if (pf.isLimitExpireTime()) {
                        sb.append(pf.getExpireLength());
                    }
                    if (!pf.isLimitAmount() && !pf.isLimitExpireTime()) {
                        sb.append("永久");
                    }
                    return sb.toString();
                }).join("\n");
    }

    /**
     * Walks the features the same way as getProductFeatureUnitStr but adds units. The amount gets
     * a count suffix, and the expire length gets its unit's description plus a membership suffix.
     * A feature with no limit reads as a permanent membership.
     */
    private String getProductFeatureStr(ProductVO item) {
        return Linq.of(item.getProductFeatures())
                .map(pf -> {
                    StringBuilder sb = new StringBuilder();
                    if (pf.isLimitAmount()) {
                        sb.append(pf.getAmountDesc() + "次");
                    }
                    if (pf.isLimitExpireTime()) {
                        sb.append(pf.getExpireLength() + pf.getExpireUnit().getDesc() + "会员");
                    }
                    if (!pf.isLimitAmount() && !pf.isLimitExpireTime()) {
                        sb.append("永久会员");
                    }
                    return sb.toString();
                }).join("\n");
    }

    /**
     * Resets the flag on every item in the list; checkedProduct itself is reassigned by the
     * caller.
     */
    private void clearChecked() {
        if (datas != null) {
            for (ProductVO vo : datas) {
                vo.setChecked(false);
            }
        }
    }


    public interface PayAdapterListener {
        void onCheckMoney(String money);
    }


}
