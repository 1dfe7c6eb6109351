/*
 * Shows finished downloads as an expandable list. Each group is a course entry that holds its
 * lessons in getDownloadInfoList, and each child is one lesson shown with its name and formatted
 * duration. Edit mode, switched by setEdit, reveals selection icons whose state comes from two
 * lists owned by the caller: editList flags groups by position, and editSelectList holds the vids
 * of chosen lessons. The setters only swap references, so the owning view must refresh the list
 * after calling them.
 */
package com.galbelia.edu.polyv.activity.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.easefun.polyvsdk.sub.auxilliary.LogUtil;
import com.galbelia.edu.R;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.polyv.activity.MyViewHolder;
import com.galbelia.edu.polyv.util.PolyvTimeUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class DownloadSuccessAdapter extends BaseExpandableListAdapter{
    private Context context;
    private List<PolyvDownloadInfo> downloadInfoList;
    /**
     * One flag per group, read by position in getGroupView while editing, so it needs at least
     * getGroupCount() entries whenever edit mode is on.
     */
    private List<Boolean> editList;
    /**
     * Vids of the selected lessons. getChildView only tests membership, so order does not matter
     * and duplicates change nothing.
     */
    private List<String> editSelectList;
    /**
     * Boxed flag that starts false; the views unbox it, so passing null to setEdit makes binding
     * throw.
     */
    private Boolean isEdit = false;

    public DownloadSuccessAdapter(Context context, List<PolyvDownloadInfo> downloadInfoList) {
        this.context = context;
        this.downloadInfoList = downloadInfoList;
    }

    public void setEdit(Boolean isEdit) {
        this.isEdit = isEdit;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    public void setEditList(List<Boolean> editList) {
        this.editList = editList;
    }

    public void setEditSelectList(List<String> editSelectList) {
        this.editSelectList = editSelectList;
    }

    /**
     * Swaps the backing list without notifying the view; the owner must call notifyDataSetChanged
     * before the new data is drawn.
     */
    public void setDownloadInfoList(List<PolyvDownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    @Override
    public int getGroupCount() {
        return downloadInfoList!= null && downloadInfoList.size() > 0 ? downloadInfoList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A course whose lesson list is null or empty reports zero children and shows no rows.
        List<PolyvDownloadInfo> list = downloadInfoList.get(groupPosition).getDownloadInfoList();
        return list!= null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return downloadInfoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return downloadInfoList.get(groupPosition).getDownloadInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which only hold for the current order; hasStableIds says as
        // much to the view.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        MyViewHolder viewHolder;
        // The holder is built and tagged only for a freshly inflated row. Recycled rows reuse it,
        // so every field set below must be written on each bind.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_review_group, viewGroup, false);
            viewHolder.image = convertView.findViewById(R.id.select_image);
            viewHolder.draweeView = convertView.findViewById(R.id.draweeView);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.content = convertView.findViewById(R.id.content);
            viewHolder.imageView = convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
            AutoUtils.auto(convertView);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        PolyvDownloadInfo item = downloadInfoList.get(groupPosition);
        LogUtil.i(item.getImageUrl());
        // Uri.parse throws on a null string, so each course entry needs an image URL.
        viewHolder.draweeView.setImageURI(Uri.parse(item.getImageUrl()));
        viewHolder.name.setText(item.getCourseName());
        // Counts through getChildrenCount, so a course whose list is null shows 0.
        viewHolder.content.setText("共"+getChildrenCount(groupPosition)+"节课程");

        // The expanded flag picks the on or off arrow drawable.
        if (isExpanded){
            viewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_on);
        }else {
            viewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_off);
        }

        // Both branches set visibility, so a recycled row does not keep its selection icon after
        // edit mode ends.
        if (isEdit){
            viewHolder.image.setVisibility(View.VISIBLE);
            if (editList.get(groupPosition)){
                viewHolder.image.setBackgroundResource(R.drawable.lesson_down_select);
            }else {
                viewHolder.image.setBackgroundResource(R.drawable.lesson_down_off);
            }
        }else {
            viewHolder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_review_child, viewGroup, false);
            viewHolder.image = convertView.findViewById(R.id.select_image);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.content = convertView.findViewById(R.id.content);

            convertView.setTag(viewHolder);
            AutoUtils.auto(convertView);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        PolyvDownloadInfo info = downloadInfoList.get(groupPosition).getDownloadInfoList().get(childPosition);

        viewHolder.name.setText(info.getSectionName());
        String duration  = info.getDuration();
        // Treats the duration as seconds, possibly fractional: "90.5" becomes 90500 ms before
        // formatting. A null or non-numeric value makes parseFloat throw.
        long millis = (long) (Float.parseFloat(duration)*1000);
        String time= PolyvTimeUtils.generateTime(millis);
        viewHolder.content.setText(time);
        if (isEdit){
            viewHolder.image.setVisibility(View.VISIBLE);
            // Lessons are matched by vid, not position, so a selection follows its lesson even if
            // the order within a course changes.
            if (editSelectList.contains(info.getVid())){
                viewHolder.image.setBackgroundResource(R.drawable.lesson_down_select);
            }else {
                viewHolder.image.setBackgroundResource(R.drawable.lesson_down_off);
            }
        }else {
            viewHolder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on lesson rows reach the list's child-click listener.
        return true;
    }
}
