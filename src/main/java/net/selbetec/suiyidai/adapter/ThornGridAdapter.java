/*
 * Feeds a RecyclerView grid of product tiles, where positions 0 and 1 are fixed tiles with local
 * icons and titles and the other positions show the product at the same index. The adapter itself
 * is the click listener for every tile: onBindViewHolder stores the position in the view's tag,
 * and onClick passes that tag to the registered listener.
 */
package net.selbetec.suiyidai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.beans.LoansListBody;
import net.selbetec.suiyidai.utils.GlideRoundTransform;
import net.selbetec.suiyidai.view.GlideApp;

public class ThornGridAdapter extends RecyclerView.Adapter<ThornGridAdapter.ThornHolder> implements View.OnClickListener {
    private Context context;
    private List<LoansListBody.DataBean.ProductBean> lists;
    /**
     * Optional; clicks are ignored while this is null.
     */
    private OnItemClickListener mItemClickListener;

    public ThornGridAdapter(Context context, List<LoansListBody.DataBean.ProductBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public ThornHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridlist_item, null);
        // One listener serves every tile, which tells tiles apart by the tag set during binding.
        view.setOnClickListener(this);
        return new ThornHolder(view);
    }

    @Override
    public void onBindViewHolder(ThornHolder holder, int position) {
        // The tag is reset on every bind, so a recycled view reports its current position.
        holder.itemView.setTag(position);
        // The fixed tiles take over list slots 0 and 1; with 5 products the grid shows the two
        // fixed tiles followed by products 2, 3 and 4.
        if (position == 0) {
            holder.title.setText("热门推荐");
            holder.logo.setImageResource(R.mipmap.hot);
        } else if (position == 1) {
            holder.title.setText("新上平台");
            holder.logo.setImageResource(R.mipmap.find);
        } else {
            LoansListBody.DataBean.ProductBean dataBean = lists.get(position);
            String url = new StringBuilder(MyApplication.baseImgUrl).append(dataBean.getLogo()).toString();
            String name = dataBean.getName();
            holder.title.setText(name);
            GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.logo);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so the fixed tiles replace entries rather than adding to
        // them.
        return lists.size();
    }


    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Passes the bound position, so a click on the "热门推荐" tile passes 0.
            mItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    public class ThornHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;

        public ThornHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.list_img);
            title = itemView.findViewById(R.id.list_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int id);
    }
}
