/*
 * Lays out a LinkedList of SetMealData two per row: getCount reports the number of rows, and
 * getView slices the pair for a row out of the shared list and fills a left and a right cell. On a
 * final odd row the right cell is hidden and a spacer layout is shown in its place. Each cell is
 * tagged with its SetMealData and registers this adapter as its click listener, and onClick
 * forwards the view to the Callback given at construction, which reads the tapped item from the
 * view's tag. The constructor keeps the list by reference, so changes to it show on the next
 * getCount and getView calls.
 */
package com.hw.houwang.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.R;
import com.hw.houwang.bean.SetMealData;

import java.util.LinkedList;
import java.util.List;

/**
 * 流量包和套餐列表，每行显示两项
 */
public class SetMealAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Built once from the constructor's Context and used to inflate each new row from resource.
     */
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Row position p maps to items 2p and 2p+1 of this list.
     */
    protected LinkedList<SetMealData> list;
    /**
     * Layout inflated for every row; it must contain every id looked up in getView, or
     * findViewById returns null for that holder field.
     */
    protected int resource;
    /**
     * Receives every cell click; it is called with no null check, so a null Callback throws on the
     * first tap.
     */
    private Callback mCallback;

    public SetMealAdapter(Context context, int resource, LinkedList<SetMealData> list, Callback mCallback) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        // Rounds up so an odd last item gets its own row: 5 items give 5/2+1 = 3 rows, 4 give 2,
        // and an empty list gives 0.
        if ((list.size() % 2) > 0) {
            return list.size() / 2 + 1;
        }
        return list.size() / 2;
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
     * v is the tapped cell's LinearLayout, whose getTag() returns the SetMealData it shows.
     */
    public interface Callback {
        void click(View v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches child lookups only when no recycled row is offered; a recycled row
        // brings its ViewHolder in its tag, so every visibility, colour and flag below is set
        // again on each bind rather than assumed fresh.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.left_set_meal = (TextView) convertView.findViewById(R.id.left_set_meal);
            holder.left_set_meal_price = (TextView) convertView.findViewById(R.id.left_set_meal_price);
            holder.right_set_meal = (TextView) convertView.findViewById(R.id.right_set_meal);
            holder.right_set_meal_price = (TextView) convertView.findViewById(R.id.right_set_meal_price);
            holder.left_layout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            holder.right_layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
            holder.right_white_layout = (LinearLayout) convertView.findViewById(R.id.right_white_layout);
            holder.left_set_sale_price = (TextView) convertView.findViewById(R.id.left_set_sale_price);
            holder.right_set_sale_price = (TextView) convertView.findViewById(R.id.right_set_sale_price);
            holder.left_meal_iv_clo = (ImageView) convertView.findViewById(R.id.left_meal_iv_clo);
            holder.left_meal_iv_on = (ImageView) convertView.findViewById(R.id.left_meal_iv_on);
            holder.right_meal_iv_clo = (ImageView) convertView.findViewById(R.id.right_meal_iv_clo);
            holder.right_meal_iv_on = (ImageView) convertView.findViewById(R.id.right_meal_iv_on);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int size = list.size();
        // Items left for this row, capped at 2: with 5 items, row 1 gets 5-2 = 3, capped to 2
        // (items 2 and 3), and row 2 gets 5-4 = 1 (item 4 alone).
        int subCount = (size - position * 2 >= 2) ? 2 : size - position * 2;
        // subList gives a view of the shared list, not a copy, so it reflects the list as it
        // stands during this call.
        List<SetMealData> mList = list.subList(2 * position, 2 * position + subCount);
        if (mList.size() > 0) {
            // Restores the two-cell state, since a recycled view may come from a one-item row that
            // hid the right cell and showed the spacer.
            holder.right_white_layout.setVisibility(View.GONE);
            holder.left_layout.setVisibility(View.VISIBLE);
            holder.right_layout.setVisibility(View.VISIBLE);
            // Type "2" items are labelled by duration in months, all others by their flow value in
            // GB.
            if (mList.get(0).getType().equals("2")) {
                String months = mList.get(0).getDuration();
                // Duration must parse as an integer or Integer.valueOf throws
                // NumberFormatException; 12 or more is shown in whole years by integer division,
                // so 24 gives 2 and 30 also gives 2.
                if (Integer.valueOf(months) < 12) {
                    holder.left_set_meal.setText(months + "個月套餐");
                } else if (Integer.valueOf(months) >= 12) {
                    holder.left_set_meal.setText((Integer.valueOf(months) / 12) + "年套餐");
                }
            } else {
                holder.left_set_meal.setText(mList.get(0).getFlow() + "GB流量");
            }
            // Sale type "2" shows sale_price as the main price with the regular price struck
            // through beside it; otherwise only the regular price shows.
            if (mList.get(0).getSale_type().equals("2")) {
                holder.left_set_meal_price.setVisibility(View.VISIBLE);
                holder.left_set_meal_price.setText("￥" + StringUtils.fenToYuan(mList.get(0).getSale_price()));
                holder.left_set_sale_price.setVisibility(View.VISIBLE);
                holder.left_set_sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加中划线
                holder.left_set_sale_price.setTextColor(Color.parseColor("#999999"));
                holder.left_set_sale_price.setText("￥" + StringUtils.fenToYuan(mList.get(0).getPrice()));
            } else {
                holder.left_set_sale_price.setVisibility(View.GONE);
                // Clears the strike-through a recycled row may still carry; setFlags replaces all
                // paint flags, so this also drops anti-aliasing.
                holder.left_set_sale_price.getPaint().setFlags(0);
                holder.left_set_meal_price.setVisibility(View.VISIBLE);
                holder.left_set_meal_price.setTextColor(Color.parseColor("#000000"));
                holder.left_set_meal_price.setText("￥" + StringUtils.fenToYuan(mList.get(0).getPrice()));
            }
            // Runs after the price branch, so it decides the final colour of the main price: red
            // for promote type "2", black otherwise, and it also swaps which of the two icons is
            // shown.
            if (mList.get(0).getPromote_type().equals("2")) {
                holder.left_meal_iv_on.setVisibility(View.VISIBLE);
                holder.left_meal_iv_clo.setVisibility(View.GONE);
                holder.left_set_meal_price.setTextColor(Color.parseColor("#cd0808"));
            } else {
                holder.left_set_meal_price.setTextColor(Color.parseColor("#000000"));
                holder.left_meal_iv_on.setVisibility(View.GONE);
                holder.left_meal_iv_clo.setVisibility(View.VISIBLE);
            }
            // A changed isSelect flag only changes the background when the row is bound again.
            if (mList.get(0).isSelect()) {
                holder.left_layout.setBackgroundResource(R.drawable.button_orange1_background);
            } else {
                holder.left_layout.setBackgroundResource(R.drawable.button_blue_background);
            }
            holder.left_layout.setOnClickListener(this);
            // The item is stored on the cell rather than the row, so the Callback can tell which
            // of the two items was tapped.
            holder.left_layout.setTag(mList.get(0));
            // The right cell follows the same label, price, promotion and selection rules for the
            // second item.
            if (mList.size() > 1) {
                holder.right_set_meal.setVisibility(View.VISIBLE);
                if (mList.get(1).getType().equals("2")) {
                    String months = mList.get(1).getDuration();
                    if (Integer.valueOf(months) < 12) {
                        holder.right_set_meal.setText(months + "個月套餐");
                    } else if (Integer.valueOf(months) >= 12) {
                        holder.right_set_meal.setText((Integer.valueOf(months) / 12) + "年套餐");
                    }
                } else {
                    holder.right_set_meal.setText(mList.get(1).getFlow() + "GB流量");
                }
                holder.right_set_meal_price.setVisibility(View.VISIBLE);
                if (mList.get(1).getSale_type().equals("2")) {
                    holder.right_set_meal_price.setVisibility(View.VISIBLE);
                    holder.right_set_meal_price.setText("￥" + StringUtils.fenToYuan(mList.get(1).getSale_price()));
                    holder.right_set_sale_price.setVisibility(View.VISIBLE);
                    holder.right_set_sale_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//加中划线
                    holder.right_set_sale_price.setTextColor(Color.parseColor("#999999"));
                    holder.right_set_sale_price.setText("￥" + StringUtils.fenToYuan(mList.get(1).getPrice()));
                } else {
                    holder.right_set_sale_price.setVisibility(View.GONE);
                    holder.right_set_sale_price.getPaint().setFlags(0);
                    holder.right_set_meal_price.setVisibility(View.VISIBLE);
                    holder.right_set_meal_price.setTextColor(Color.parseColor("#000000"));
                    holder.right_set_meal_price.setText("￥" + StringUtils.fenToYuan(mList.get(1).getPrice()));
                }
                if (mList.get(1).getPromote_type().equals("2")) {
                    holder.right_meal_iv_on.setVisibility(View.VISIBLE);
                    holder.right_meal_iv_clo.setVisibility(View.GONE);
                    holder.right_set_meal_price.setTextColor(Color.parseColor("#cd0808"));
                } else {
                    holder.right_set_meal_price.setTextColor(Color.parseColor("#000000"));
                    holder.right_meal_iv_on.setVisibility(View.GONE);
                    holder.right_meal_iv_clo.setVisibility(View.VISIBLE);
                }
                if (mList.get(1).isSelect()) {
                    holder.right_layout.setBackgroundResource(R.drawable.button_orange1_background);
                } else {
                    holder.right_layout.setBackgroundResource(R.drawable.button_blue_background);
                }
                holder.right_layout.setOnClickListener(this);
                holder.right_layout.setTag(mList.get(1));
            } else {
                // Odd final row: the right cell is hidden and the spacer layout is shown in its
                // place.
                holder.right_layout.setVisibility(View.GONE);
                holder.right_white_layout.setVisibility(View.VISIBLE);
            }

        } else {
            // Empty slice: all three containers are hidden and the row shows nothing.
            holder.left_layout.setVisibility(View.GONE);
            holder.right_layout.setVisibility(View.GONE);
            holder.right_white_layout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag and read back when
     * the row is recycled.
     */
    public static class ViewHolder {
        TextView left_set_meal;
        TextView left_set_meal_price;
        TextView right_set_meal;
        TextView right_set_meal_price;
        LinearLayout left_layout;
        LinearLayout right_layout;
        LinearLayout right_white_layout;
        TextView left_set_sale_price;
        TextView right_set_sale_price;
        ImageView left_meal_iv_clo;
        ImageView left_meal_iv_on;
        ImageView right_meal_iv_clo;
        ImageView right_meal_iv_on;
    }
}
