/*
 * Feeds an expandable list of server routes. groupList holds the group titles, and childList holds
 * the servers of each group, matched to groupList by index. Group rows show the title and an icon
 * for the expanded state. Child rows show the server name, its attach text, a load status chosen
 * from smooth_flag, and a divider line between groups. Views are inflated fresh on every call and
 * convertView is ignored, and childList needs an entry for every group index or getChildrenCount
 * throws.
 */
package com.hw.houwang.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.shadowsocks.utils.StringUtils;
import com.hw.houwang.R;
import com.hw.houwang.bean.ServerInfoData;

import java.util.List;

/**
 * 描述:线路列表的适配器
 */
public class RouteSwitchAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupList;
    /**
     * Indexed by group position; an empty inner list gives a group with no children.
     */
    private List<List<ServerInfoData>> childList;

    public RouteSwitchAdapter(Context context, List<String> groupList, List<List<ServerInfoData>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        // Returns the position boxed as an Integer, not the group title.
        return groupPosition;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {

        // Ids are positions, so they stay stable only while both lists keep their order.
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //实例化组视图
        View groupView = View.inflate(context, R.layout.route_item_group, null);
        //组名称
        TextView groupTextView = (TextView) groupView.findViewById(R.id.group_textview);
        groupTextView.setText(groupList.get(groupPosition));
        ImageView groupImg = (ImageView) groupView.findViewById(R.id.group_img);
        // The fold icon is shown while expanded and is overwritten with the expand icon when
        // collapsed.
        groupImg.setBackgroundResource(R.mipmap.fold);
        if (!isExpanded) {//未展开
            groupImg.setBackgroundResource(R.mipmap.expand);
        }
        return groupView;
    }

    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //实例化子视图
        View childView = View.inflate(context, R.layout.route_item_child, null);
        //子名称
        TextView childTextView = (TextView) childView.findViewById(R.id.child_name);
        childTextView.setText(childList.get(groupPosition).get(childPosition).getServer_name());
        //延迟状态
        ImageView imageView = (ImageView) childView.findViewById(R.id.child_delay_iv);
        TextView delay = (TextView) childView.findViewById(R.id.child_delay);
        TextView child_attach = (TextView) childView.findViewById(R.id.child_attach);
        String attach = childList.get(groupPosition).get(childPosition).getAttach();
        // Both branches keep the label visible; only a non-empty attach value replaces the text
        // from the layout.
        if (StringUtils.isEmpty(attach)) {
            child_attach.setVisibility(View.VISIBLE);
        } else {
            child_attach.setVisibility(View.VISIBLE);
            child_attach.setText(attach);
        }
        int smooth_flag = childList.get(groupPosition).get(childPosition).getSmooth_flag();
        // smooth_flag 2 maps to busy/red and 1 to crowded/orange. Any other value, including 0 or
        // unknown codes, falls through to smooth/green.
        if (smooth_flag == 2) {
            //延迟状态（繁忙）
            delay.setText(context.getString(R.string.smooth_flag_2));//繁忙
            imageView.setBackgroundResource(R.mipmap.icon_red);

        } else if (smooth_flag == 1) {
            //延迟状态（拥挤）
            delay.setText(context.getString(R.string.smooth_flag_1));//拥挤
            imageView.setBackgroundResource(R.mipmap.icon_orange);

        } else {//畅通
            //延迟状态（畅通）
            delay.setText(context.getString(R.string.smooth_flag_0));//畅通
            imageView.setBackgroundResource(R.mipmap.icon_green);

        }
        //线
        View view = childView.findViewById(R.id.line_view);
        int childSize = childList.get(groupPosition).size();
        int groupSize = groupList.size();
        // The size checks hold for any valid position, so the line is hidden only on the last
        // child of a group that is not the last group. Example: with 3 groups and 4 children in
        // group 0, child 3 of group 0 has no line, while the last child of group 2 keeps it.
        if (childSize > childPosition && childPosition == (childSize - 1) && groupSize > groupPosition && groupPosition != (groupSize - 1)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return childView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child reports selectable so child click listeners receive taps.
        return true;
    }


}
