/*
 * Shows SetMealData two per row as a pick list limited by the user's balance. On each bind getView
 * reads the balance from ShadowsocksApplication.getCoin() and passes it, and each item's effective
 * price, through StringUtils.fenToYuan and Integer.valueOf. It hides an item's label and check
 * image when that price is above the balance. Clicks go from the check images through this
 * adapter's onClick to the Callback given at construction, which finds the tapped item in the
 * image's tag. Selection is drawn by loading a selected or unselected check drawable with Picasso.
 */
package com.hw.houwang.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.R;
import com.hw.houwang.bean.SetMealData;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * 流量包和套餐列表，每行显示两项，余额不足的项隐藏
 */
public class SetMealExchangeAdapter extends BaseAdapter implements View.OnClickListener {
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Held by reference; row p covers items 2p and 2p+1.
     */
    protected LinkedList<SetMealData> list;
    protected int resource;
    /**
     * Called on each check-image tap with no null check.
     */
    private Callback mCallback;

    public SetMealExchangeAdapter(Context context, int resource, LinkedList<SetMealData> list, Callback mCallback) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        // Rounds up: 3 items make 2 rows, the second holding one item.
        if ((list.size() % 2)>0){
            return list.size()/2+1;
        }
        return list.size()/2;
    }

    @Override
    public Object getItem(int position) {
        // Each row shows two items, so the row's item is that pair (the last row may hold one).
        return list.subList(2 * position, Math.min(list.size(), 2 * position + 2));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }

    /**
     * v is the tapped ImageView; its tag is the SetMealData of that cell.
     */
    public interface Callback{
        void click(View v);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and cached in a holder on the row's tag,
        // so recycled rows must have every visibility and colour reset below.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.left_layout= (LinearLayout) convertView.findViewById(R.id.left_layout);
            holder.right_layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            holder.right_white_layout = (LinearLayout) convertView.findViewById(R.id.right_white_layout);
            holder.left_set_meal = (TextView) convertView.findViewById(R.id.left_set_meal);
            holder.right_set_meal = (TextView) convertView.findViewById(R.id.right_set_meal);
            holder.left_image = (ImageView) convertView.findViewById(R.id.left_image);
            holder.right_image = (ImageView) convertView.findViewById(R.id.right_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int size = list.size();

        // Items on this row, 2 or fewer on the last: with size 3, row 1 gives 3-2 = 1.
        int subCount = (size - position * 2 >= 2) ? 2 : size - position * 2;
        List<SetMealData> mList = list.subList(2 * position, 2 * position + subCount);
        // Read and parsed on every row bind, so a balance change shows only when rows are bound
        // again; the string must be a plain integer or Integer.valueOf throws
        // NumberFormatException.
        int balance = Integer.valueOf(StringUtils.fenToYuan(ShadowsocksApplication.getCoin()));
        if (mList.size() >0){
            // Resets a recycled view that last held an odd final row.
            holder.right_white_layout.setVisibility(View.GONE);
            holder.left_layout.setVisibility(View.VISIBLE);
            holder.right_layout.setVisibility(View.VISIBLE);
            if (mList.get(0).getType().equals("2")){
                String months = mList.get(0).getDuration();
                if (Integer.valueOf(months)<12){
                    holder.left_set_meal.setText(months+"個月套餐");
                }else if (Integer.valueOf(months)>=12){
                    holder.left_set_meal.setText((Integer.valueOf(months)/12)+"年套餐");
                }
            }else {
                holder.left_set_meal.setText(mList.get(0).getFlow()+"GB流量");
            }

            // The effective price is sale_price for sale type "2", else price, and it goes through
            // the same parse as the balance so both compare in one unit: with a balance of 30, a
            // price parsed to 25 keeps the label and check image, and one parsed to 40 hides both.
            if (mList.get(0).getSale_type().equals("2")){
                if (balance>=Integer.valueOf(StringUtils.fenToYuan(mList.get(0).getSale_price()))){
                    // Only the label and image are toggled; the cell layout stays visible, so an
                    // unaffordable item leaves an empty slot instead of shifting the row.
                    holder.left_set_meal.setTextColor(Color.parseColor("#ffffff"));
                    holder.left_set_meal.setVisibility(View.VISIBLE);
                    holder.left_image.setVisibility(View.VISIBLE);
                }else {
                    holder.left_set_meal.setTextColor(Color.parseColor("#565252"));
                    holder.left_set_meal.setVisibility(View.GONE);
                    holder.left_image.setVisibility(View.GONE);
                }
            }else {
                if (balance>=Integer.valueOf(StringUtils.fenToYuan(mList.get(0).getPrice()))){
                    holder.left_set_meal.setTextColor(Color.parseColor("#ffffff"));
                    holder.left_set_meal.setVisibility(View.VISIBLE);
                    holder.left_image.setVisibility(View.VISIBLE);
                }else {
                    holder.left_set_meal.setTextColor(Color.parseColor("#565252"));
                    holder.left_set_meal.setVisibility(View.GONE);
                    holder.left_image.setVisibility(View.GONE);
                }
            }
            // Picasso loads the check drawable whether or not the image is shown, using the same
            // drawable as placeholder while it loads.
            if (mList.get(0).isSelect()){
                Picasso.with(context).load(R.mipmap.check_select)
                        .placeholder(R.mipmap.check_select).into(holder.left_image);
            }else {
                Picasso.with(context).load(R.mipmap.check_noselect)
                        .placeholder(R.mipmap.check_noselect).into(holder.left_image);
            }
            // Only the image is clickable, and a GONE view gets no touches, so an unaffordable
            // item cannot be tapped.
            holder.left_image.setOnClickListener(this);
            holder.left_image.setTag(mList.get(0));
            // The second item follows the same label, balance and selection rules on the right
            // cell.
            if (mList.size()>1){
                holder.right_set_meal.setVisibility(View.VISIBLE);
                if (mList.get(1).getType().equals("2")){
                    String months = mList.get(1).getDuration();
                    if (Integer.valueOf(months)<12){
                        holder.right_set_meal.setText(months+"個月套餐");
                    }else if (Integer.valueOf(months)>=12){
                        holder.right_set_meal.setText((Integer.valueOf(months)/12)+"年套餐");
                    }
                }else {
                    holder.right_set_meal.setText(mList.get(1).getFlow()+"GB流量");
                }
                if (mList.get(1).getSale_type().equals("2")) {
                    if (balance>=Integer.valueOf(StringUtils.fenToYuan(mList.get(1).getSale_price()))){
                        holder.right_set_meal.setTextColor(Color.parseColor("#ffffff"));
                        holder.right_set_meal.setVisibility(View.VISIBLE);
                        holder.right_image.setVisibility(View.VISIBLE);
                    }else {
                        holder.right_set_meal.setTextColor(Color.parseColor("#565252"));
                        holder.right_set_meal.setVisibility(View.GONE);
                        holder.right_image.setVisibility(View.GONE);
                    }
                }else {
                    if (balance>=Integer.valueOf(StringUtils.fenToYuan(mList.get(1).getPrice()))){
                        holder.right_set_meal.setVisibility(View.VISIBLE);
                        holder.right_set_meal.setTextColor(Color.parseColor("#ffffff"));
                        holder.right_image.setVisibility(View.VISIBLE);
                    }else {
                        holder.right_set_meal.setVisibility(View.GONE);
                        holder.right_set_meal.setTextColor(Color.parseColor("#565252"));
                        holder.right_image.setVisibility(View.GONE);
                    }
                }
                if (mList.get(1).isSelect()){
                    Picasso.with(context).load(R.mipmap.check_select)
                            .placeholder(R.mipmap.check_select).into(holder.right_image);
                }else {
                    Picasso.with(context).load(R.mipmap.check_noselect)
                            .placeholder(R.mipmap.check_noselect).into(holder.right_image);
                }
                holder.right_image.setOnClickListener(this);
                holder.right_image.setTag(mList.get(1));
            }else {
                // Odd final row: the right cell is hidden and the spacer layout is shown in its
                // place.
                holder.right_layout.setVisibility(View.GONE);
                holder.right_white_layout.setVisibility(View.VISIBLE);
            }

        }else {
            // Empty slice leaves the row blank by hiding all three containers.
            holder.left_layout.setVisibility(View.GONE);
            holder.right_layout.setVisibility(View.GONE);
            holder.right_white_layout.setVisibility(View.GONE);
        }

        return convertView;
    }



    /**
     * Per-row cache of child views, stored as the row's tag and read back when the row is
     * recycled.
     */
    public static class ViewHolder {
        TextView left_set_meal;
        TextView right_set_meal;
        LinearLayout left_layout;
        LinearLayout right_layout;
        LinearLayout right_white_layout;
        ImageView left_image;
        ImageView right_image;
    }
}
