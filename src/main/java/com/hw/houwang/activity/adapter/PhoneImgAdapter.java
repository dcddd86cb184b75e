/*
 * Binds picked images and videos to rows of a caller-chosen layout. Each row loads its thumbnail
 * from the item's path with Glide. It shows a delete icon when the item's state is 0 and a
 * duration overlay when its type is not 0. The delete icon carries its data item as tag and routes
 * clicks through this adapter to the Callback, so the receiver reads v.getTag() to find the tapped
 * entry.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hw.houwang.R;
import com.hw.houwang.bean.PhoneImgInfoData;
import com.xzh.imagepicker.utils.Utils;

import java.util.LinkedList;

/**
 * 选择图片的Adapter
 */
public class PhoneImgAdapter extends BaseAdapter implements View.OnClickListener{
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Layout resource inflated for each new row; it must contain the four view ids looked up in
     * getView.
     */
    protected int resource;
    protected LinkedList<PhoneImgInfoData> list;
    private Callback mCallback;
    public PhoneImgAdapter(Context context, int resource, LinkedList<PhoneImgInfoData> list,Callback mCallback) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // Passes the delete icon through unchanged; its tag holds that row's PhoneImgInfoData.
        mCallback.click(v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so layout params declared on the resource's root view are
            // not applied.
            convertView = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.left_img = (ImageView) convertView.findViewById(R.id.left_img);
            viewHolder.del_iv = (ImageView) convertView.findViewById(R.id.del_iv);
            viewHolder.item_video_layout = (LinearLayout) convertView.findViewById(R.id.item_video_layout);
            viewHolder.tv_item_videoDuration = (TextView) convertView.findViewById(R.id.tv_item_videoDuration);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // With disk caching off, Glide neither stores nor reuses a disk copy and decodes from the
        // path whenever the memory cache misses. Loading into a recycled ImageView also replaces
        // any request still pending for an earlier row.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        PhoneImgInfoData phoneImgInfoData = list.get(position);
        Glide.with(context).load(phoneImgInfoData.getPath()).apply(options).into(viewHolder.left_img);
        //0表示显示X标签
        if (phoneImgInfoData.getState() == 0){
            viewHolder.del_iv.setVisibility(View.VISIBLE);
            viewHolder.del_iv.setTag(phoneImgInfoData);
            viewHolder.del_iv.setOnClickListener(this);
            viewHolder.del_iv.setClickable(true);
        }else if (phoneImgInfoData.getState() == 1){
            viewHolder.del_iv.setVisibility(View.GONE);
            viewHolder.del_iv.setTag(phoneImgInfoData);
            viewHolder.del_iv.setOnClickListener(this);
            viewHolder.del_iv.setClickable(false);
        }

        // Type 0 is treated as a still image; every other type shows the video duration overlay.
        if (phoneImgInfoData.getType() == 0){
            viewHolder.item_video_layout.setVisibility(View.GONE);
        }else {
            viewHolder.item_video_layout.setVisibility(View.VISIBLE);
           // Formats the item's stored duration with the picker library's helper.
           String videoTime =  Utils.getVideoDuration(phoneImgInfoData.getDuration());
           viewHolder.tv_item_videoDuration.setText(videoTime);
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView left_img,del_iv;
        LinearLayout item_video_layout;
        TextView tv_item_videoDuration;
    }
    public interface Callback{
        void click(View v);
    }
}
