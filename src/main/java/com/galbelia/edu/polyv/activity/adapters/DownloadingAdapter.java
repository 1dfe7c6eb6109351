/*
 * Shows lessons still downloading as an expandable list of courses, whose children come from
 * getDownloadingInfoList. Each lesson row is tied to the downloader that PolyvDownloaderManager
 * returns for its vid and bitrate. A child view is built once per vid and kept in mConvertViews,
 * so downloader callbacks hold a view that stays bound to one lesson. Each bind sets fresh click,
 * progress and start listeners on that view and its downloader. Tapping a row pauses or resumes
 * its download, or, in edit mode, hands the lesson to onClickEditListener. Progress callbacks
 * write percent and total to the in-memory entry and to the database row with the same vid. A
 * success callback notifies downloadCompletedListener.
 */
package com.galbelia.edu.polyv.activity.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.galbelia.edu.R;
import com.galbelia.edu.database.GreenDaoManager;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.greendao.PolyvDownloadInfoDao;
import com.galbelia.edu.polyv.activity.MyViewHolder;
import com.galbelia.edu.polyv.util.PolyvErrorMessageUtils;
import com.galbelia.edu.utils.StringUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends BaseExpandableListAdapter {

    public Context context;
    private List<PolyvDownloadInfo> ownDownloadInfoList;
    /**
     * These labels also serve as state. The click handler reads the shown text to choose between
     * pausing and starting, so a row's label must match what its downloader is doing.
     */
    private static final String DOWNLOADING = "下载中";
    private static final String WAITING = "等待中";
    private static final String PAUSED = "暂停中";
    private static final String FAILED = "下载失败";
    /**
     * One inflated child view per vid, kept in insertion order. The convertView passed in by the
     * list is never used, so each cached view belongs to a single lesson until
     * setOwnDownloadInfoList clears the map.
     */
    private Map<String, View> mConvertViews = new LinkedHashMap<>();
    private List<Boolean> editList;
    private List<String> editSelectList;
    private boolean isEdit = false;
    /**
     * Called from the progress listener after a lesson's database row has been marked complete.
     */
    public OnDownloadCompletedListener downloadCompletedListener;
    public DownloadingAdapter(Context context, List<PolyvDownloadInfo> downloadInfoList) {
        this.context = context;
        ownDownloadInfoList = downloadInfoList;
        init();
    }

    /**
     * Walks only the top-level course entries, not their child lesson lists, and does not keep the
     * downloaders it gets back.
     */
    private void init() {
        //初始化PolyvDownloader
        for (int i = 0; i < ownDownloadInfoList.size(); i++) {
            PolyvDownloadInfo downloadInfo = ownDownloadInfoList.get(i);
            PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(), downloadInfo.getBitrate());
        }
    }

    public void setDownloadCompletedListener(OnDownloadCompletedListener downloadCompletedListener) {
        this.downloadCompletedListener = downloadCompletedListener;
    }

    public interface OnDownloadCompletedListener{
        void onDownloadCompleted();
    }

    public interface OnClickEditListener{
        void onClickEditMethod(PolyvDownloadInfo downloadInfo);
    }

    public OnClickEditListener onClickEditListener;

    public void setOnClickEditListener(OnClickEditListener onClickEditListener) {
        this.onClickEditListener = onClickEditListener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setEditList(List<Boolean> editList) {
        this.editList = editList;
    }

    public void setEditSelectList(List<String> editSelectList) {
        this.editSelectList = editSelectList;
    }

    /**
     * Clearing the cache means the next bind inflates new views for the new list, and the
     * downloaders get listeners bound to those views.
     */
    public void setOwnDownloadInfoList(List<PolyvDownloadInfo> downloadInfoList) {
        ownDownloadInfoList = downloadInfoList;
        mConvertViews.clear();
    }

    @Override
    public int getGroupCount() {
        return ownDownloadInfoList!= null && ownDownloadInfoList.size() > 0 ? ownDownloadInfoList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A course with a null or empty downloading list shows no rows.
        List<PolyvDownloadInfo> list = ownDownloadInfoList.get(groupPosition).getDownloadingInfoList();
        return list!= null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ownDownloadInfoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ownDownloadInfoList.get(groupPosition).getDownloadingInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloading_course_group, viewGroup, false);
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

        PolyvDownloadInfo item = ownDownloadInfoList.get(groupPosition);
        viewHolder.draweeView.setImageURI(Uri.parse(item.getImageUrl()));
        viewHolder.name.setText(StringUtil.isStringEmpty(item.getCourseName()));
        viewHolder.content.setText("正在缓存" + getChildrenCount(groupPosition) + "节课");

        if (isExpanded){
            viewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_on);
        }else {
            viewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_off);
        }

        // editList is indexed by group position, while child selection in getChildView is keyed
        // by vid.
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
        // getChildView looks up the lesson, reuses or builds its cached view, fills in the
        // selection icon, progress, sizes and status, then attaches listeners to the view and the
        // downloader.
        PolyvDownloadInfo groupDownloadInfo = ownDownloadInfoList.get(groupPosition);
        List<PolyvDownloadInfo> downloadInfoList = groupDownloadInfo.getDownloadingInfoList();

        PolyvDownloadInfo downloadInfo = downloadInfoList.get(childPosition);
        // Returns no row for a null entry or a blank vid, because the vid keys both the view cache
        // and the downloader lookup.
        if (downloadInfo == null) {
            return null;
        }
        String vid = downloadInfo.getVid();
        if (TextUtils.isEmpty(vid)) {
            return null;
        }

        // Reuses this vid's cached view, or inflates one once and stores it, so listeners that
        // captured it keep updating the right row.
        View view = mConvertViews.get(vid);
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.item_downloading_course_child, null);
            mConvertViews.put(vid, view);
        }

        ImageView selectImage = view.findViewById(R.id.select_image);
        TextView nameView = view.findViewById(R.id.name);
        ProgressBar progressBar = view.findViewById(R.id.progressbar);
        TextView state = view.findViewById(R.id.state);
        TextView currentProgress = view.findViewById(R.id.currentProgress);
        TextView allProgress = view.findViewById(R.id.allProgress);
        LinearLayout playLayout = view.findViewById(R.id.play_state_layout);
        ImageView playState = view.findViewById(R.id.play_state);

        // Selection is keyed by vid and is read again on every bind, so calling
        // notifyDataSetChanged after changing editSelectList refreshes the icons.
        if (isEdit){
            selectImage.setVisibility(View.VISIBLE);
            if (editSelectList.contains(vid)){
                selectImage.setBackgroundResource(R.drawable.lesson_down_select);
            }else {
                selectImage.setBackgroundResource(R.drawable.lesson_down_off);
            }
        }else {
            selectImage.setVisibility(View.GONE);
        }

        int bitrate = downloadInfo.getBitrate();
        long percent = downloadInfo.getPercent();
        long total = downloadInfo.getTotal();
        long filesize = downloadInfo.getFilesize();
        int progress = 0;
        // The percent field holds the downloaded amount, since onDownload stores current into it.
        // For percent 3000 and total 12000, progress is 25. The size shown is then 25 percent of
        // filesize: 40,000,000 bytes shows as 10,000,000 formatted. A zero total leaves progress
        // at 0.
        if (total != 0) {
            progress = (int) (percent * 100 / total);
        }
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);

        nameView.setText(downloadInfo.getSectionName());
        progressBar.setProgress(progress);
        currentProgress.setText(Formatter.formatFileSize(context, progress * filesize / 100));
        allProgress.setText("/" + Formatter.formatFileSize(context, filesize));
        // Downloading takes priority over waiting. Any other case, including a lesson that never
        // started or one that failed, is shown as paused.
        if (polyvDownloader.isDownloading()) {
            state.setText(DOWNLOADING);
            state.setTextColor(context.getResources().getColor(R.color.color_main));
            playState.setBackgroundResource(R.drawable.topic_play);
        } else if (PolyvDownloaderManager.isWaitingDownload(vid, bitrate)) {
            state.setText(WAITING);
            state.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
            // 停止图标
            playState.setBackgroundResource(R.drawable.topic_stop);
        } else {
            state.setText(PAUSED);
            state.setTextColor(context.getResources().getColor(R.color.color_99));
            // 停止图标
            playState.setBackgroundResource(R.drawable.topic_stop);
        }

        //点击下载
        DownloadOnClickListener clickListener =
                new DownloadOnClickListener(downloadInfo, view);
        // Every bind sets a new click listener and new downloader listeners. Each one captures
        // this lesson and the cached view, replacing those set on earlier binds.
        view.setOnClickListener(clickListener);
        setDownloadListener(polyvDownloader, downloadInfo, view);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Handles taps on a lesson row. Outside edit mode it acts on the status text shown in the row,
     * not on a query to the downloader.
     */
    private class DownloadOnClickListener implements View.OnClickListener {

        private PolyvDownloadInfo downloadInfo;
        private View convertView;
        private ImageView playState;
        private TextView status;

        public DownloadOnClickListener(PolyvDownloadInfo downloadInfo, View convertView) {
            this.downloadInfo = downloadInfo;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {
            if (isEdit){
                if (onClickEditListener != null){
                    onClickEditListener.onClickEditMethod(downloadInfo);
                }
            }else {
                status = convertView.findViewById(R.id.state);
                playState = convertView.findViewById(R.id.play_state);
                String vid = downloadInfo.getVid();
                int bitrate = downloadInfo.getBitrate();
                PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);
                // A tap while downloading or waiting pauses the lesson. Any other label, including
                // the failed one, starts it, so tapping a failed row tries the download again.
                if (status.getText().equals(DOWNLOADING) || status.getText().equals(WAITING)) {
                    status.setText(PAUSED);
                    status.setTextColor(context.getResources().getColor(R.color.color_99));
                    playState.setBackgroundResource(R.drawable.topic_stop);
                    //下载中状态,点击会暂停
                    downloader.stop();
                } else {
                    status.setText(DOWNLOADING);
                    status.setTextColor(context.getResources().getColor(R.color.color_main));
                    playState.setBackgroundResource(R.drawable.topic_play);
                    //点击开始下载
                    downloader.start(context);
                    // After start, if the manager reports the lesson as waiting rather than
                    // downloading, the label changes to the waiting state at once.
                    if (!downloader.isDownloading() && PolyvDownloaderManager.isWaitingDownload(vid, bitrate)) {
                        status.setText(WAITING);
                        status.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
                        playState.setBackgroundResource(R.drawable.topic_stop);
                    }
                }

            }
        }
    }

    /**
     * When the downloader reports it has started, switches the row it was bound to over to the
     * downloading label, colour and icon.
     */
    private class MyDownloaderStartListener implements IPolyvDownloaderStartListener {
        private View convertView;

        public MyDownloaderStartListener(View convertView) {
            this.convertView = convertView;
        }

        @Override
        public void onStart() {
            TextView stateView = convertView.findViewById(R.id.state);
            ImageView playStateView = convertView.findViewById(R.id.play_state);
            stateView.setText(DOWNLOADING);
            stateView.setTextColor(context.getResources().getColor(R.color.color_main));
            // 开始图标
            playStateView.setBackgroundResource(R.drawable.topic_play);
        }
    }

    /**
     * Sets the downloader's progress and start listeners to new ones bound to the given row view.
     */
    public void setDownloadListener(PolyvDownloader downloader, PolyvDownloadInfo downloadInfo, View convertView) {
        downloader.setPolyvDownloadProressListener(new MyDownloadListener(context, downloadInfo, convertView));
        downloader.setPolyvDownloadStartListener(new MyDownloaderStartListener(convertView));
    }

    /**
     * Receives progress, success and failure events for one lesson. It keeps the in-memory entry
     * and the matching database row in step, and redraws the row it was built with.
     */
    private class MyDownloadListener implements IPolyvDownloaderProgressListener {
        private PolyvDownloadInfo downloadInfo;
        private PolyvDownloadInfoDao infoDao;
        /**
         * Database row for this vid. It is looked up on the first callback that needs it and
         * reused after that.
         */
        private PolyvDownloadInfo unique;
        private View convertView;
        /**
         * The most recent total reported by onDownload. onDownloadSuccess uses it to mark the
         * entry complete with equal percent and total.
         */
        private long total;
        /**
         * The toast and the error dialog use this weak reference, while colours and sizes use the
         * adapter's context.
         */
        private WeakReference<Context> contextWeakReference;

        MyDownloadListener(Context context, PolyvDownloadInfo downloadInfo, View convertView) {
            contextWeakReference = new WeakReference<>(context);
            this.downloadInfo = downloadInfo;
            this.convertView = convertView;
            infoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
        }

        /**
         * 下载中的进度
         */
        @Override
        public void onDownload(long current, long total) {
            this.total = total;
            downloadInfo.setPercent(current);
            downloadInfo.setTotal(total);
            // The in-memory entry is updated before the lookup. getChildView can therefore show
            // progress even when no database row exists and this method returns early below.
            if (unique == null) {
                unique = infoDao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid())).build()
                        .unique();
            }
            if (unique == null) {
                return;
            }

            unique.setPercent(current);
            unique.setTotal(total);
            infoDao.update(unique);

            ProgressBar progressBar = convertView.findViewById(R.id.progressbar);
            TextView stateView = convertView.findViewById(R.id.state);
            ImageView playStateView = convertView.findViewById(R.id.play_state);
            TextView currentProgress = convertView.findViewById(R.id.currentProgress);
            TextView allProgress = convertView.findViewById(R.id.allProgress);

            // A current value of 0 leaves the row as it was. For current 2500 of total 10000,
            // progress is 25, and the size text shows a quarter of the file size.
            if (current > 0) {
                int progress = (int) (current * 100 / total);
                progressBar.setProgress(progress);
                Log.i("lalala", progress+"进度");
                stateView.setTextColor(context.getResources().getColor(R.color.color_main));
                stateView.setText(DOWNLOADING);
                // 开始图标
                playStateView.setBackgroundResource(R.drawable.topic_play);
                long fileSize = downloadInfo.getFilesize();

                currentProgress.setText(Formatter.formatFileSize(context, progress*fileSize/100));
                allProgress.setText("/" + Formatter.formatFileSize(context, fileSize));
            }

        }

        @Override
        public void onDownloadSuccess() {
            // A total of 0, as when no progress callback arrived, becomes 1. Percent then equals
            // total, so getChildView computes 1 * 100 / 1 = 100 percent.
            if (total == 0) {
                total = 1;
            }
            downloadInfo.setPercent(total);
            downloadInfo.setTotal(total);
            if (unique == null) {
                unique = infoDao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid())).build()
                        .unique();
            }

            // Without a database row for this vid, the method stops here, so neither the toast nor
            // the completion callback fires.
            if (unique == null) {
                return;
            }

            unique.setPercent(total);
            unique.setTotal(total);
            infoDao.update(unique);

            Toast.makeText(contextWeakReference.get(), unique.getSectionName() + "下载成功", Toast.LENGTH_SHORT).show();

            if (downloadCompletedListener != null) {
                downloadCompletedListener.onDownloadCompleted();
            }
        }

        @Override
        public void onDownloadFail(@NonNull PolyvDownloaderErrorReason failReason) {
            TextView stateView = convertView.findViewById(R.id.state);
            ImageView playStateView = convertView.findViewById(R.id.play_state);

            stateView.setText(FAILED);
            stateView.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
            // 停止图标
            playStateView.setBackgroundResource(R.drawable.topic_stop);

            // The message is the lesson name, followed by readable text for the failure type and
            // the type's numeric code in parentheses.
            String msg = downloadInfo.getSectionName() + PolyvErrorMessageUtils.getDownloaderErrorMessage(failReason.getType());
            msg = msg + "(error code " + failReason.getType().getCode() + ")";

            AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
            builder.setTitle("错误");
            builder.setMessage(msg);
            // The dialog has a single confirm button that only dismisses it and changes nothing
            // else.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Chooses the unit by comparing against multiples of 1000 but divides by multiples of 1024.
     * For example, 1500 exceeds 1000 and prints as 1500/1024 = "1.46M", while 2,000,000 prints as
     * "1.91G". Values up to 1000 print unchanged with a K suffix.
     */
    public String formatBytes(double current) {
        if(current > 1000 * 1000) {
            return String.format("%.2fG", current / 1024 / 1024);
        } else if(current > 1000) {
            return String.format("%.2fM", current / 1024);
        } else {
            return String.format("%.2fK", current);
        }
    }
}
