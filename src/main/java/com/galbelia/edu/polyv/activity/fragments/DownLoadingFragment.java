/*
 * Lists the courses whose video downloads are unfinished in an expandable list, with one group per
 * course and that course's unfinished sections as its children, and lets the user select and
 * delete them in edit mode. queryDownloadingMethod reads the rows from the database through
 * GreenDaoManager and builds the groups, and it runs again after a download completes or a delete.
 * The selection is held in two lists that are shared with the adapter: selectIdList holds the
 * chosen vids, and editList holds one whole-group-selected flag per group position. After each
 * selection change, the group flags and the select-all state are recomputed, then pushed to the
 * host activity (select-all text and count) and to the adapter. The host must be an
 * OffCourseActivity, and initView must run before the other methods because it creates both lists.
 */
package com.galbelia.edu.polyv.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.galbelia.edu.BaseFragment;
import com.galbelia.edu.R;
import com.galbelia.edu.database.GreenDaoManager;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.greendao.PolyvDownloadInfoDao;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.galbelia.edu.polyv.activity.adapters.DownloadingAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownLoadingFragment extends BaseFragment implements DownloadingAdapter.OnDownloadCompletedListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, DownloadingAdapter.OnClickEditListener {
    private View rootView;
    ExpandableListView expandableListView;
    private DownloadingAdapter downloadingAdapter;
    private OffCourseActivity offCourseActivity;
    /**
     * Group rows, one per course with an unfinished download, each carrying its children through
     * setDownloadingInfoList.
     */
    private List<PolyvDownloadInfo> polyvDownloadInfoList;
    /**
     * Entry i is true when every child vid of group i is in selectIdList; indexes follow adapter
     * group positions, so the list must have at least getGroupCount() entries before set(i, ...)
     * is called.
     */
    private List<Boolean> editList;
    /**
     * Selected vids; the contains checks before each add keep a vid from being stored twice.
     */
    private List<String> selectIdList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        offCourseActivity = (OffCourseActivity) context;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_down_loading, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        // Both lists are created before the first query because its edit-mode branch reads and
        // fills them.
        editList = new ArrayList<>();
        selectIdList = new ArrayList<>();
        expandableListView = rootView.findViewById(R.id.expandableListView);
        queryDownloadingMethod();
    }

    /**
     * 查询正在缓存的课程
     */
    private void queryDownloadingMethod() {
        //查询正在缓存的索引视频
        polyvDownloadInfoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where PERCENT != TOTAL group by COURSE_ID", null);
        // PERCENT != TOTAL keeps only rows not fully downloaded, and group by COURSE_ID collapses
        // them to one row per course that serves as the group header; a null or empty result goes
        // to the else branch.
        if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
            //查询索引下面的子视频
            for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfoList.get(i);
                // Each group's children are only that course's unfinished sections, ordered by
                // SECTION_SORT.
                List<PolyvDownloadInfo> infoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where COURSE_ID = ? and PERCENT != TOTAL order by SECTION_SORT", new String[]{polyvDownloadInfo.getCourseId()});
                polyvDownloadInfo.setDownloadingInfoList(infoList);
            }
            // The first successful query creates the adapter and registers this fragment for
            // completion and edit callbacks; later queries reuse it and only swap its data.
            if (downloadingAdapter == null) {
                downloadingAdapter = new DownloadingAdapter(getContext(), polyvDownloadInfoList);
                downloadingAdapter.setDownloadCompletedListener(DownLoadingFragment.this);
                downloadingAdapter.setOnClickEditListener(DownLoadingFragment.this);
                expandableListView.setAdapter(downloadingAdapter);
            } else {
                //刷新数据
                downloadingAdapter.setOwnDownloadInfoList(polyvDownloadInfoList);
                downloadingAdapter.notifyDataSetChanged();
                // In edit mode the selection survives a refresh, but the group flags are rebuilt
                // against the new groups. For example, with selectIdList {a, b}, a group with
                // children [a, b, c] gets false because c is missing, while a group with [a, b]
                // gets true.
                if (downloadingAdapter.isEdit()) {
                    editList.clear();
                    //重新初始化编辑数据
                    for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                        editList.add(i, true);
                        //判断选择的vid是否全部显示，判断每组是否全选
                        List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
                        // A group with a null or empty child list keeps the true it was given
                        // above.
                        if (list != null && list.size() > 0) {
                            for (int j = 0; j < list.size(); j++) {
                                String vid = list.get(j).getVid();
                                if (!selectIdList.contains(vid)) {
                                    editList.set(i, false);
                                    break;
                                }
                            }
                        }
                    }
                    //判断每组是否全选
                    boolean isSelectAll = true;
                    for (int i = 0; i < editList.size(); i++) {
                        if (!editList.get(i)) {   //只要有一组没有全选,则isSelectAll=false
                            isSelectAll = false;
                            break;
                        }
                    }
                    offCourseActivity.setAllSelectText(isSelectAll);
                    offCourseActivity.setSelectNumber(selectIdList.size());
                    downloadingAdapter.setEditList(editList);
                    downloadingAdapter.setEditSelectList(selectIdList);
                }
            }
            // Every group is expanded so its sections show; in edit mode onGroupClick consumes the
            // click, so the groups cannot be collapsed there.
            if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
                for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        } else {
            //设置缓存成功显示的标识
            if (downloadingAdapter != null) {
                // The null or empty list is handed to the adapter so that the old rows disappear.
                downloadingAdapter.setOwnDownloadInfoList(polyvDownloadInfoList);
                downloadingAdapter.notifyDataSetChanged();
            }
            // With nothing left downloading, the activity is given success state 1 and its
            // select-all text is cleared.
            offCourseActivity.setSuccessState(1);
            offCourseActivity.setAllSelectText(false);
        }
    }

    @Override
    public void addOnClick() {
        // Only the group listener is registered here; row selection in edit mode also arrives
        // through the adapter's onClickEditMethod callback.
        expandableListView.setOnGroupClickListener(this);
    }

    @Override
    public void onDownloadCompleted() {
        // The refresh runs only once initView has looked up the list view.
        if (expandableListView != null) {
            queryDownloadingMethod();
            offCourseActivity.refreshDownloadSuccess();
        }
    }

    /**
     * @return 返回true表示已处理点击，不再展开或折叠分组
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In edit mode a group click toggles the whole group: clearing it removes all of its child
        // vids from the selection, and setting it adds any that are missing.
        if (downloadingAdapter.isEdit()) {
            //在编辑模式下点击展开折叠箭头不生效
            //点击分组名称，实现只能点击分组名称视图来选择单个分组条目
            if (editList.get(groupPosition)) {
                //如果当前编辑按钮显示的具有选中效果
                //将相应的集合下标设置改变效果为空选状态
                editList.set(groupPosition, false);
                //移除选择集合中该组保存的vid，参数为移除的元素
                List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(groupPosition)).getDownloadingInfoList();
                if (list != null && list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        String vid = list.get(j).getVid();
                        if (selectIdList.contains(vid)) {
                            // remove(Object) removes the first element equal to this vid, not an
                            // index.
                            selectIdList.remove(vid);
                        }
                    }
                }
            } else {
                //如果当前编辑按钮显示的空选效果
                //将相应的集合下标设置改变效果为选中状态
                editList.set(groupPosition, true);
                //把该组的vid添加到选择集合中
                List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(groupPosition)).getDownloadingInfoList();
                if (list != null && list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        String vid = list.get(j).getVid();
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    }
                }
            }
            //判断每组是否全选
            boolean isSelectAll = true;
            // The all-selected flag is true only if no flag is false, so it also stays true when
            // editList is empty.
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {   //只要有一组没有全选,则isSelectAll=false
                    isSelectAll = false;
                    break;
                }
            }
            //设置全选按钮状态
            offCourseActivity.setAllSelectText(isSelectAll);
            //设置选中个数
            offCourseActivity.setSelectNumber(selectIdList.size());
            //刷新集合数据（选择的vid）
            downloadingAdapter.setEditList(editList);
            downloadingAdapter.setEditSelectList(selectIdList);
            //刷新适配器
            downloadingAdapter.notifyDataSetChanged();

            // Returning true consumes the click, so the list view does not expand or collapse the
            // group.
            return true;
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (downloadingAdapter.isEdit()) {
            // Tapping a child toggles its vid in or out of the selection.
            String vid = ((PolyvDownloadInfo) downloadingAdapter.getChild(groupPosition, childPosition)).getVid();
            if (selectIdList.contains(vid)) {
                selectIdList.remove(vid);
            } else {
                selectIdList.add(vid);
            }
            boolean isSelectAll = true;
            // All groups are rechecked, because a single toggle can complete one group or break
            // its whole-group state.
            for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                editList.set(i, true);
                //判断选择的vid是否全部显示，判断每组是否全选
                List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
                if (list != null && list.size() > 0) {
                    for (int j = 0; j < list.size(); j++) {
                        String vid1 = list.get(j).getVid();
                        if (!selectIdList.contains(vid1)) {
                            editList.set(i, false);
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    isSelectAll = false;
                    break;
                }
            }
            offCourseActivity.setAllSelectText(isSelectAll);
            offCourseActivity.setSelectNumber(selectIdList.size());
            downloadingAdapter.setEditList(editList);
            downloadingAdapter.setEditSelectList(selectIdList);
            downloadingAdapter.notifyDataSetChanged();
            // False is returned in both branches, so the list view's default child-click handling
            // still runs.
            return false;
        }
        return false;
    }

    /**
     * Returns false and changes nothing when there is no adapter or no group, so the caller can
     * tell that edit mode was not entered. Otherwise it clears the selection and, when entering
     * edit mode, sets up one false flag per group.
     */
    public boolean setEditMethod(boolean isEdit) {
        if (downloadingAdapter != null && downloadingAdapter.getGroupCount() > 0) {
            editList.clear();
            selectIdList.clear();
            if (isEdit) {
                if (downloadingAdapter != null) {
                    for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                        editList.add(false);
                    }
                    downloadingAdapter.setEdit(true);
                    downloadingAdapter.setEditList(editList);
                    downloadingAdapter.setEditSelectList(selectIdList);
                    downloadingAdapter.notifyDataSetChanged();
                }
            } else {
                if (downloadingAdapter != null) {
                    downloadingAdapter.setEdit(false);
                    downloadingAdapter.notifyDataSetChanged();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets or clears every group and adds or removes each of its child vids. It relies on editList
     * having been sized by setEditMethod, and it leaves the select-all text to the caller.
     */
    public void selectAllMethod(boolean isSelectAll) {
        for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
            editList.set(i, isSelectAll);  //设置该组的选中状态
            List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    String vid = list.get(j).getVid();
                    if (isSelectAll) {
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    } else {
                        if (selectIdList.contains(vid)) {
                            selectIdList.remove(vid);
                        }
                    }
                }
            }
        }
        offCourseActivity.setSelectNumber(selectIdList.size());
        downloadingAdapter.setEditList(editList);
        downloadingAdapter.setEditSelectList(selectIdList);
        downloadingAdapter.notifyDataSetChanged();
    }

    public void deleteMethod() {
        // An empty selection deletes nothing and only shows a toast.
        if (selectIdList != null && selectIdList.size() > 0) {
            //为每个选中的vid生成一个查询参数占位符
            StringBuffer vids = new StringBuffer();
            for (int i = 0; i < selectIdList.size(); i++) {
                if (i == (selectIdList.size() - 1)) {
                    vids.append("?");
                } else {
                    vids.append("?,");
                }
            }
            PolyvDownloadInfoDao courseDownloadInfoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
            // Only vids that still have a row are returned; selected vids with no row stay in
            // selectIdList.
            List<PolyvDownloadInfo> list = GreenDaoManager.getInstance().queryDownloadCourseSql("where VID in(" + vids.toString() + ")", selectIdList.toArray(new String[0]));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    PolyvDownloadInfo polyvDownloadInfo = list.get(i);
                    String vid = polyvDownloadInfo.getVid();
                    // Each matched vid leaves the selection, its row is deleted, and its
                    // downloaded video for that bitrate is removed through PolyvDownloaderManager.
                    selectIdList.remove(vid);
                    courseDownloadInfoDao.delete(polyvDownloadInfo);  //把数据库表数据删除了
                    PolyvDownloaderManager.clearPolyvDownload(polyvDownloadInfo.getVid(), polyvDownloadInfo.getBitrate()).deleteVideo();
                }
            }
            editList.clear();
            // The flags are reset to false using the group count from before the delete;
            // queryDownloadingMethod then rebuilds them for the new groups if edit mode is on.
            for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                editList.add(false);
            }
            //设置选中个数
            offCourseActivity.setSelectNumber(selectIdList.size());
            //重新查询正在缓存数据，刷新视图
            queryDownloadingMethod();
        } else {
            showToast("请选择要删除的课程");
        }
    }

    @Override
    public void onClickEditMethod(PolyvDownloadInfo downloadInfo) {
        String vid = downloadInfo.getVid();
        if (selectIdList.contains(vid)) {
            selectIdList.remove(vid);
        } else {
            selectIdList.add(vid);
        }
        boolean isSelectAll = true;
        for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
            editList.set(i, true);
            //判断选择的vid是否全部显示，判断每组是否全选
            List<PolyvDownloadInfo> list = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    String vid1 = list.get(j).getVid();
                    if (!selectIdList.contains(vid1)) {
                        editList.set(i, false);
                        break;
                    }
                }
            }
        }
        //判断每组是否全选
        for (int i = 0; i < editList.size(); i++) {
            if (!editList.get(i)) {   //只要有一组没有全选,则isSelectAll=false
                isSelectAll = false;
                break;
            }
        }
        offCourseActivity.setAllSelectText(isSelectAll);
        offCourseActivity.setSelectNumber(selectIdList.size());
        downloadingAdapter.setEditList(editList);
        downloadingAdapter.setEditSelectList(selectIdList);
        downloadingAdapter.notifyDataSetChanged();
    }

}
