/*
 * Adapts a linked list of two-element Object arrays into menu rows. Each row shows an icon from
 * element 0 and a label from element 1, plus an extra view shown only on the first row. Row views
 * are recycled through a ViewHolder stored in the view tag. Clicks on views that register this
 * adapter as their listener go unchanged to the Callback given to the three-argument constructor.
 */
package com.hw.houwang.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hw.houwang.R;

import java.util.LinkedList;

public class MenuCustomAdapter extends BaseAdapter implements View.OnClickListener {
    private LinkedList<Object[]> linkedList;
    private Context context;
    /**
     * Set only by the three-argument constructor; with the two-argument one it stays null.
     */
    private Callback mCallback;
    public MenuCustomAdapter(LinkedList<Object[]> linkedList, Context context) {
        this.linkedList = linkedList;
        this.context = context;
    }
    public MenuCustomAdapter(LinkedList<Object[]> linkedList, Context context,Callback mCallback) {
        this.linkedList = linkedList;
        this.context = context;
        this.mCallback = mCallback;
    }
    @Override
    public void onClick(View v) {
        // The callback receives the clicked view itself. getView registers no listeners, so
        // callers must attach this adapter wherever they need clicks.
        mCallback.click(v);
    }
    @Override
    public int getCount() {
        return linkedList.size();
    }
    @Override
    public Object getItem(int position) {
        return linkedList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Object[] objects = linkedList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            viewHolder.menu_view = convertView.findViewById(R.id.menu_view);
            viewHolder.menu_tv = (TextView) convertView.findViewById(R.id.menu_tv);
            viewHolder.menu_iv = (ImageView)convertView.findViewById(R.id.menu_iv);
            viewHolder.menu_layout = (LinearLayout)convertView.findViewById(R.id.menu_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may come from position 0 and
        // still show the view.
        if (position == 0){
            viewHolder.menu_view.setVisibility(View.VISIBLE);
        }else {
            viewHolder.menu_view.setVisibility(View.GONE);
        }
        // Element 0 must be a boxed Integer drawable id; any other type throws ClassCastException
        // on this cast.
        viewHolder.menu_iv.setImageResource((int)objects[0]);
        // Concatenating with "" renders any object through String.valueOf, so a null label prints
        // "null".
        viewHolder.menu_tv.setText(objects[1]+"");
        return convertView;
    }

    class ViewHolder {
        public LinearLayout menu_layout;
        public View menu_view;
        public TextView menu_tv;
        public ImageView menu_iv;
    }
    public interface Callback {
        void click(View v);
    }
}
