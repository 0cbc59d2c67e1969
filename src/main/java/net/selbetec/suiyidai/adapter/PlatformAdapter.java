/*
 * Binds product entries to rows of a list view, each showing a logo, name, amount range, term,
 * interest and label. getView reuses convertView when one is supplied and keeps its child views in
 * a holder stored as the view's tag, so findViewById runs only when a row is first inflated. Logos
 * load with Glide from MyApplication.baseImgUrl plus the product's logo path, with a rounded
 * transform of radius 10.
 */
package net.selbetec.suiyidai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.beans.LoansListBody;
import net.selbetec.suiyidai.utils.GlideRoundTransform;
import net.selbetec.suiyidai.view.GlideApp;
import net.selbetec.suiyidai.view.ImageViewPlus;

public class PlatformAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference and must be non-null, because getCount calls size on
     * it.
     */
    private List<LoansListBody.DataBean.ProductBean> dataList;
    /**
     * The holder is reassigned on every getView call and is only meaningful inside that call.
     */
    private AllPlatformHolder holder;
    private Context context;

    public PlatformAdapter(Context context,List<LoansListBody.DataBean.ProductBean> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new AllPlatformHolder();
            // Inflating with a null parent drops the layout parameters of the item layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.platform_item, null);
            holder.mHeader = convertView.findViewById(R.id.loans_lab);
            holder.mName = convertView.findViewById(R.id.loans_name);
            holder.mTip = convertView.findViewById(R.id.text_money);
            holder.mLimit = convertView.findViewById(R.id.allPlatform_money);
            holder.mDeadLine = convertView.findViewById(R.id.limit);
            holder.mInterest = convertView.findViewById(R.id.interest_tv);
            convertView.setTag(holder);
        } else {
            holder = (AllPlatformHolder) convertView.getTag();
        }
        LoansListBody.DataBean.ProductBean dataBean = dataList.get(position);
        // The logo path is appended with no separator, so baseImgUrl must end where the logo path
        // begins.
        String url = new StringBuilder(MyApplication.baseImgUrl).append(dataBean.getLogo()).toString();
        GlideApp.with(context)
                .asBitmap()
                .load(url)
                .centerCrop()
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mHeader);

        String name = dataBean.getName();
        holder.mName.setText(name);

        String money_from_to = dataBean.getMoney_from_to();
        holder.mLimit.setText(money_from_to);

        String term = dataBean.getTerm();
        holder.mDeadLine.setText(term);

        String interest = dataBean.getInterest();
        holder.mInterest.setText(interest);

        String label = dataBean.getLabel();
        holder.mTip.setText(label);

        return convertView;
    }

    class AllPlatformHolder {
        ImageViewPlus mHeader;
        TextView mName, mTip, mLimit, mDeadLine, mInterest;
    }
}
