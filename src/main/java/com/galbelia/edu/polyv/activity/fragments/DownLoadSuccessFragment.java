/*
 * Shows finished video downloads grouped by course in an expandable list and supports an edit mode
 * for selecting and deleting them. querySuccessCourseList loads one row per course and attaches
 * that course's completed sections as its children, then feeds the adapter. Selection lives in two
 * lists shared with the adapter: selectIdList holds the chosen vids, and editList holds one "every
 * child chosen" flag per group. Each click or bulk action updates these lists, recomputes the
 * flags, reports the count and all-select state to the hosting OffCourseActivity, and then
 * refreshes the adapter. The handlers rely on the lists created in initView and on the adapter
 * created by the first non-empty query.
 */
package com.galbelia.edu.polyv.activity.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.galbelia.edu.polyv.activity.PlayVideoActivity;
import com.galbelia.edu.polyv.activity.adapters.DownloadSuccessAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownLoadSuccessFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener {

    /**
     * Set by casting the context in onAttach, so hosting this fragment in any other activity
     * throws ClassCastException; it receives selection counts, the all-select label state and the
     * empty state.
     */
    private OffCourseActivity offCourseActivity;
    private View rootView;
    /**
     * Each entry is a course that acts as a group and carries its finished sections as its own
     * download info list, which become the group's children.
     */
    private List<PolyvDownloadInfo> polyvDownloadInfoList;
    private DownloadSuccessAdapter successAdapter;
    /**
     * Indexed by group position and kept one entry per adapter group; onGroupClick and
     * selectAllMethod call set on it, so it must already be sized, which setEditMethod(true) does.
     */
    private List<Boolean> editList;//各组是否全部选中
    /**
     * Holds the vids of the chosen sections, with no duplicates because every add is guarded by a
     * contains check; the same list is handed to the adapter as its selection.
     */
    private List<String> selectIdList;
    ExpandableListView expandableListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        offCourseActivity = (OffCourseActivity) context;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_down_success, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        // Both lists are created before the first query so that a reload in edit mode can use them
        // right away.
        editList = new ArrayList<>();
        selectIdList = new ArrayList<>();

        expandableListView = rootView.findViewById(R.id.expandableListView);

        querySuccessCourseList();
    }

    @Override
    public void addOnClick() {
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    /**
     * 查询下载成功的数据
     */
    public void querySuccessCourseList() {
        // A row counts as finished when PERCENT equals TOTAL, and grouping by COURSE_ID keeps one
        // representative row per course to act as the group header.
        polyvDownloadInfoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where PERCENT = TOTAL group by COURSE_ID", null);
        if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
            for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfoList.get(i);
                String courseId = polyvDownloadInfo.getCourseId();
                // Runs one extra query per course to fetch all its finished sections in
                // SECTION_SORT order, and these become the group's children.
                List<PolyvDownloadInfo> infoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where COURSE_ID = ? and PERCENT = TOTAL order by SECTION_SORT", new String[]{courseId});
                polyvDownloadInfo.setDownloadInfoList(infoList);
            }

            // The first non-empty load creates the adapter and expands the first group, while
            // later loads reuse the adapter so that the edit mode and selection survive a refresh.
            if (successAdapter == null) {
                successAdapter = new DownloadSuccessAdapter(getContext(), polyvDownloadInfoList);
                expandableListView.setAdapter(successAdapter);
                expandableListView.expandGroup(0);
            } else {
                successAdapter.setDownloadInfoList(polyvDownloadInfoList);
                successAdapter.notifyDataSetChanged();

                // After a reload in edit mode, such as the one after a delete, each group's flag
                // is rebuilt from the current selection. For example, a group with children a and
                // b and a selection of [a] ends as false. A group with no children keeps true.
                if (successAdapter.getEdit()) {
                    editList.clear();
                    boolean allSelect = true;
                    for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                        editList.add(i, true);
                        PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(i);
                        List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();

                        if (downloadInfoList != null && downloadInfoList.size() > 0) {
                            for (int j = 0; j < downloadInfoList.size(); j++) {
                                PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(j);
                                String vid = polyvDownloadInfo.getVid();
                                if (!selectIdList.contains(vid)) {
                                    editList.set(i, false);
                                    break;
                                }
                            }
                        }
                    }

                    // The all-select state is true only when every group flag is true, and it is
                    // also true when there are no groups.
                    for (int i = 0; i < editList.size(); i++) {
                        if (!editList.get(i)) {
                            allSelect = false;
                            break;
                        }
                    }

                    offCourseActivity.setAllSelectText(allSelect);
                    offCourseActivity.setSelectNumber(selectIdList.size());
                    successAdapter.setEditList(editList);
                    successAdapter.setEditSelectList(selectIdList);
                }

            }
        } else {
            // When the query finds nothing, the adapter is given the empty or null result, 0 is
            // passed to setSuccessState and the all-select label is reset.
            if (successAdapter != null) {
                successAdapter.setDownloadInfoList(polyvDownloadInfoList);
                successAdapter.notifyDataSetChanged();
            }

            offCourseActivity.setSuccessState(0);
            offCourseActivity.setAllSelectText(false);
        }
    }


    /**
     * 组点击事件
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In edit mode a group click toggles selection of the whole group, and returning true
        // consumes the click so the group does not expand or collapse. Outside edit mode it
        // returns false, which leaves the default expand behaviour.
        boolean edit = successAdapter.getEdit();

        if (edit) {
            boolean allSelect = true;
            // A fully selected group is cleared by removing all its vids; otherwise its missing
            // vids are added. For example, children a, b, c with a selection of [b] becomes [b, a,
            // c].
            if (editList.get(groupPosition)) {
                editList.set(groupPosition, false);

                PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(groupPosition);
                List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();

                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(j);
                        String vid = polyvDownloadInfo.getVid();
                        if (selectIdList.contains(vid)) {
                            selectIdList.remove(vid);
                        }
                    }
                }

            } else {
                editList.set(groupPosition, true);

                PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(groupPosition);
                List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();

                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(j);
                        String vid = polyvDownloadInfo.getVid();
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    }
                }
            }

            // The overall state is recomputed from the flags, since toggling one group can change
            // whether everything is selected.
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    allSelect = false;
                    break;
                }
            }

            offCourseActivity.setAllSelectText(allSelect);
            offCourseActivity.setSelectNumber(selectIdList.size());
            successAdapter.setEditList(editList);
            successAdapter.setEditSelectList(selectIdList);
            successAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 子节点点击事件
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In edit mode a child click toggles that one vid, and then every group's flag is
        // recomputed because the child's group may have become fully selected or may no longer be.
        boolean edit = successAdapter.getEdit();
        if (edit) {
            PolyvDownloadInfo child = (PolyvDownloadInfo) successAdapter.getChild(groupPosition, childPosition);
            String vid = child.getVid();

            if (selectIdList.contains(vid)) {
                selectIdList.remove(vid);
            } else {
                selectIdList.add(vid);
            }

            boolean allSelect = true;
            for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                // Each flag starts as true and turns false at the first child whose vid is not
                // selected.
                editList.set(i, true);
                PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(i);
                List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();

                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(j);
                        String vid1 = polyvDownloadInfo.getVid();
                        if (!selectIdList.contains(vid1)) {
                            editList.set(i, false);
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    allSelect = false;
                    break;
                }
            }

            offCourseActivity.setAllSelectText(allSelect);
            offCourseActivity.setSelectNumber(selectIdList.size());
            successAdapter.setEditList(editList);
            successAdapter.setEditSelectList(selectIdList);
            successAdapter.notifyDataSetChanged();

            return false;
        } else {
            // Outside edit mode the tapped section opens in the player, with local-only playback
            // forced so the downloaded copy at the stored bitrate is used.
            PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(groupPosition);
            List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();
            PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(childPosition);
            if (polyvDownloadInfo != null) {
                Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                // 播放下载到本地的视频vid
                intent.putExtra("videoUrl", polyvDownloadInfo.getVid());
                // 播放下载到本地的视频码率
                intent.putExtra("bitrate", polyvDownloadInfo.getBitrate());
                // 开启必须使用本地播放
                intent.putExtra("isMustFromLocal", true);
                // 当播放本地视频时需要此字段，用于展示标题
                intent.putExtra("videoName", polyvDownloadInfo.getSectionName());
                startActivity(intent);
            }
            return false;
        }
    }


    /**
     * 设置编辑功能
     *
     * @param isEdit true:开启编辑功能
     */
    public boolean setEditMethod(boolean isEdit) {
        // Only acts when the adapter exists and has at least one group, and returns false
        // otherwise so the caller can tell that nothing changed. Both directions clear the flags
        // and the selection first.
        if (successAdapter != null && successAdapter.getGroupCount() > 0) {
            editList.clear();
            selectIdList.clear();

            if (isEdit) {
                if (successAdapter != null) {
                    int groupCount = successAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        // Entering edit mode seeds one false flag per group, which sizes editList
                        // for the later set calls.
                        editList.add(false);
                    }

                    successAdapter.setEdit(true);
                    successAdapter.setEditList(editList);
                    successAdapter.setEditSelectList(selectIdList);
                    successAdapter.notifyDataSetChanged();
                }
            } else {
                if (successAdapter != null) {
                    // Leaving edit mode only switches the adapter off; the lists were already
                    // cleared above.
                    successAdapter.setEdit(false);
                    successAdapter.notifyDataSetChanged();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 全选或取消全选
     */
    public void selectAllMethod(boolean isSelectAll) {
        // Sets every group flag to the requested value and adds or removes all child vids to
        // match. It reports the count to the host, but it does not call setAllSelectText.
        for (int i = 0; i < successAdapter.getGroupCount(); i++) {
            editList.set(i, isSelectAll);
            PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(i);
            List<PolyvDownloadInfo> downloadInfoList = group.getDownloadInfoList();

            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                for (int j = 0; j < downloadInfoList.size(); j++) {
                    PolyvDownloadInfo polyvDownloadInfo = downloadInfoList.get(j);
                    String vid = polyvDownloadInfo.getVid();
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
        successAdapter.setEditList(editList);
        successAdapter.setEditSelectList(selectIdList);
        successAdapter.notifyDataSetChanged();
    }

    /**
     * 删除选择的课程
     */
    public void deleteMethod() {
        // Builds one "?" placeholder per selected vid, so three vids give "?,?,?". The vids are
        // then bound as query arguments rather than written into the SQL.
        if (null != selectIdList && selectIdList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < selectIdList.size(); i++) {
                if (i == selectIdList.size() - 1) {
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("?,");
                }
            }

            PolyvDownloadInfoDao polyvDownloadInfoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
            List<PolyvDownloadInfo> polyvDownloadInfos = GreenDaoManager.getInstance().queryDownloadCourseSql("where VID in(" + stringBuffer.toString() + ")", selectIdList.toArray(new String[0]));
            if (polyvDownloadInfos != null && polyvDownloadInfos.size() > 0) {
                for (int i = 0; i < polyvDownloadInfos.size(); i++) {
                    PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfos.get(i);
                    String vid = polyvDownloadInfo.getVid();
                    // Each vid that matched a row leaves the selection, so what remains afterwards
                    // is only vids that matched no stored row.
                    selectIdList.remove(vid);
                    // The database row is deleted first, and then the SDK removes the local video
                    // files for that vid and bitrate.
                    polyvDownloadInfoDao.delete(polyvDownloadInfo);
                    PolyvDownloaderManager.clearPolyvDownload(polyvDownloadInfo.getVid(), polyvDownloadInfo.getBitrate()).deleteVideo();
                }
            }

            // The flags are reset to false for the current group count before the reload. In edit
            // mode querySuccessCourseList then rebuilds them for the groups that remain.
            editList.clear();
            for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                editList.add(false);
            }

            offCourseActivity.setSelectNumber(selectIdList.size());
            querySuccessCourseList();
        } else {
            // Shown when nothing is selected; the message asks the user to choose the courses to
            // delete.
            showToast("请选择要删除的课程");
        }
    }
}
