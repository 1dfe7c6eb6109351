/*
 * Exposes native operations to React Native JavaScript under the module name IntentModule: opening
 * the offline-course and player screens, closing the player, returning the current intent's data,
 * listing downloaded section ids for a course, and queueing section downloads. For a download
 * request, the section list is split into entries. LoadVideoInfoTask fetches each entry's video
 * info off the main thread. onVideoInfoLoaded then picks a bitrate, stores a PolyvDownloadInfo row
 * through GreenDaoManager and starts a Polyv downloader, and MyDownloadListener keeps that row's
 * progress and total updated. Within one doDownVideo call, every failure path shares a guard, so
 * fail fires at most once.
 */
package com.galbelia.edu.polyv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.galbelia.edu.database.GreenDaoManager;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.greendao.PolyvDownloadInfoDao;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.galbelia.edu.polyv.activity.PlayVideoActivity;
import com.galbelia.edu.polyv.util.PolyvErrorMessageUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyIntentModule extends ReactContextBaseJavaModule {
    public MyIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    //JS 回调 Activity
    @ReactMethod
    public void startMyDownActivityFromJS() {
        try {
            // getCurrentActivity returns null when no activity is attached; then nothing opens and
            // JS gets no signal.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.startActivity(new Intent(currentActivity, OffCourseActivity.class));
            }
        } catch (Exception e) {
            // Any failure while starting the activity is rethrown as a JS-facing exception
            // carrying the original message.
            throw new JSApplicationIllegalArgumentException(
                    "不能打开Activity : " + e.getMessage());
        }
    }


    //JS 回调 Activity
    @ReactMethod
    public void closePlayVideo() {
        try {
            // Reads the static instance field of PlayVideoActivity; if it is null or finish
            // throws, the exception is caught and ignored, so JS sees no error.
            PlayVideoActivity.instance.finish();
        } catch (Exception e) {
        }
    }

    //JS 回调 Activity
    @ReactMethod
    public void playActivityFromJS(String url) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                // The player opens for streaming: isMustFromLocal is false, the title is a fixed
                // label and bitrate 1 is requested, with url passed through as videoUrl.
                Intent intent = new Intent(currentActivity, PlayVideoActivity.class);
                intent.putExtra("videoUrl", url);
                intent.putExtra("isMustFromLocal", false);
                intent.putExtra("videoName", "解析");
                intent.putExtra("bitrate", 1);
                currentActivity.startActivity(intent);
            }

        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    //JS 回调 Java
    @ReactMethod
    public void dataToJS(Callback success, Callback fail) {
        try {
            Activity currentActivity = getCurrentActivity();
            // With no current activity this throws a NullPointerException, whose message reaches
            // fail; a null or empty extra sends a placeholder text to success instead.
            String data = currentActivity.getIntent().getStringExtra("data");
            success.invoke(TextUtils.isEmpty(data) ? "没有数据" : data);
        } catch (Exception e) {
            fail.invoke(e.getMessage());
        }
    }

    //JS 回调 查询已经下载的课程章 id
    @ReactMethod
    public void queryAlreadyDownVideo(String course_id, Callback success, Callback fail) {
        try {
            // sqlEscapeString quotes the id and doubles any quotes inside it, so course 12 gives
            // where course_id ='12'; group_concat returns that course's section ids as one
            // comma-separated string. A null id becomes the literal null, and since a comparison
            // with NULL is never true, no rows match.
            String queryString = "select group_concat(section_id) as videoStr from POLYV_DOWNLOAD_INFO where course_id ="
                    + (course_id == null ? "null" : DatabaseUtils.sqlEscapeString(course_id));
            success.invoke(GreenDaoManager.getInstance().queryCourseAlreadyVideo(queryString));
        } catch (Exception e) {
            // Any query failure reports an empty string rather than an error message.
            fail.invoke("");
        }
    }

    @ReactMethod
    public void doDownVideo(final String courseId,
                            final String courseName,
                            final String imageUrl,
                            final String courseSort,
                            String sectionArr,
                            final Callback success,
                            final Callback fail) {
        // React Native lets fail be invoked once, but the loop and each video-info load may fail.
        final Callback failOnce = new Callback() {
            // Read and set only inside the synchronized invoke, so concurrent failures still pass
            // through once.
            private boolean invoked;

            @Override
            public synchronized void invoke(Object... args) {
                if (!invoked) {
                    invoked = true;
                    fail.invoke(args);
                }
            }
        };
        try {
            // sectionArr holds comma-separated entries of the form
            // vid#video#sectionId#video#sectionName#video#sectionSort; for example
            // v1#video#s1#video#Intro#video#3 yields vid v1, section s1, name Intro, sort 3. A
            // null sectionArr throws here and reports failure.
            String[] sectionList = sectionArr.split(",");
            if (sectionList != null && sectionList.length > 0) {
                for (String sectionStr : sectionList) {
                    final String[] array = sectionStr.split("#video#");
                    final String vid = array[0];
                    // An entry with fewer than four parts, or with a non-numeric sort, throws and
                    // ends the loop with a failure report; tasks already started for earlier
                    // entries keep running, and success is not sent.
                    final String sectionId = array[1];
                    final String sectionName = array[2];
                    final int sectionSort = Integer.parseInt(array[3]);
                    // Each section gets its own task; AsyncTask.execute runs them one after
                    // another in the background and delivers onLoaded on the main thread.
                    new LoadVideoInfoTask(new LoadVideoInfoTask.ILoadVideoInfoListener() {
                        @Override
                        public void onLoaded(PolyvVideoVO polyvVideoVO) {
                            onVideoInfoLoaded(failOnce, courseId, courseName, sectionId, sectionName, imageUrl, sectionSort, courseSort, vid, polyvVideoVO);
                        }
                    }).execute(vid);
                }
            }
            // Reports only that loads were queued. The first failure that happens later goes
            // through fail.
            success.invoke("已加入下载列表啊");
        } catch (Exception e) {
            failOnce.invoke("加入下载列表失败");
        }

    }

    public void onVideoInfoLoaded(Callback fail,
                                  String courseId,
                                  String courseName,
                                  String sectionId,
                                  String sectionName,
                                  String imageUrl,
                                  int sectionSort,
                                  String courseSort,
                                  String vid,
                                  PolyvVideoVO polyvVideoVO) {
        // Null means the video info load threw an exception inside LoadVideoInfoTask.
        if (polyvVideoVO == null) {
            fail.invoke("获取下载信息失败,请重试！");
            return;
        }
        List<PolyvBitRate> bitRates = PolyvBitRate.getBitRateList(polyvVideoVO.getDfNum());
        // Example: listed numbers 1, 2, 3 give 2; numbers 1 and 3 give 3; an empty or null list
        // keeps 1.
        int bitrate = 1;
        if (bitRates != null && bitRates.size() > 0) {
            // take bitrate 2 if available, otherwise the last one listed
            for (PolyvBitRate polyvBitRate : bitRates) {
                int num = polyvBitRate.getNum();
                bitrate = num;
                if (num == 2) {
                    break;
                }
            }
        }
        PolyvDownloadInfo download = new PolyvDownloadInfo();
        download.setVid(polyvVideoVO.getVid());
        download.setCourseId(courseId);
        download.setCourseName(courseName);
        download.setSectionId(sectionId);
        download.setSectionName(sectionName);
        download.setImageUrl(imageUrl);
        download.setDuration(polyvVideoVO.getDuration());
        download.setTotal(polyvVideoVO.getFileSize(bitrate));
        download.setSectionSort(sectionSort);
        // courseSort must parse as an integer, or NumberFormatException is thrown from this
        // main-thread callback.
        download.setCourseSort(Integer.parseInt(courseSort));
        download.setFilesize(polyvVideoVO.getFileSizeMatchVideoType(bitrate));
        download.setBitrate(bitrate);
        // An existing row with this vid means the video is already queued or downloaded; then
        // nothing is inserted, no download starts and JS is not told.
        final List<PolyvDownloadInfo> queryList = GreenDaoManager.getInstance().queryDownloadCourseSql("where VID = ?", new String[]{polyvVideoVO.getVid()});
        if (queryList == null || queryList.size() < 1) {
            // insertWithoutSettingPk leaves the key of download unset, so MyDownloadListener looks
            // the row up again by vid instead of reusing this object.
            GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao().insertWithoutSettingPk(download);
            PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);
            // If getCurrentActivity returns null here, the listener holds no context and failures
            // show no toast.
            downloader.setPolyvDownloadProressListener(new MyDownloadListener(this.getCurrentActivity(), download));
            downloader.start(this.getCurrentActivity());
        }
    }

    /**
     * Mirrors one download's progress into its PolyvDownloadInfo row, and shows a toast with a
     * readable message on failure.
     */
    private class MyDownloadListener implements IPolyvDownloaderProgressListener {
        private PolyvDownloadInfo downloadInfo;
        /**
         * Stored row for the vid of downloadInfo, fetched on the first callback that needs it and
         * reused afterwards.
         */
        private PolyvDownloadInfo unique;
        /**
         * Weak, so a running download does not keep the activity from being collected.
         */
        private WeakReference<Context> contextWeakReference;
        private PolyvDownloadInfoDao infoDao;
        /**
         * Last total reported to onDownload, kept so that onDownloadSuccess can mark the row
         * complete.
         */
        private long total;

        MyDownloadListener(Context context, PolyvDownloadInfo downloadInfo) {
            contextWeakReference = new WeakReference<>(context);
            this.downloadInfo = downloadInfo;
            infoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
        }

        @Override
        public void onDownload(long current, long total) {
            this.total = total;
            if (unique == null) {
                unique = infoDao.queryBuilder()
                        .where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid()))
                        .build()
                        .unique();
            }
            // Percent holds the raw current value, not a ratio: current 512 of total 2048 stores
            // percent 512 and total 2048.
            unique.setPercent(current);
            unique.setTotal(total);
            infoDao.update(unique);
        }

        @Override
        public void onDownloadSuccess() {
            // If success arrives before any progress report, total is still 0; forcing it to 1
            // keeps the stored total non-zero while percent still equals it.
            if (total == 0)
                total = 1;
            if (unique == null) {
                unique = infoDao.queryBuilder()
                        .where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid()))
                        .build()
                        .unique();
            }
            // Percent equal to total marks the row as finished.
            unique.setPercent(total);
            unique.setTotal(total);
            infoDao.update(unique);
        }

        @Override
        public void onDownloadFail(@NonNull PolyvDownloaderErrorReason downloaderErrorReason) {
            // Maps the downloader's error type to a display message.
            String errorMessage = PolyvErrorMessageUtils.getDownloaderErrorMessage(downloaderErrorReason.getType());
            // The context may be null from the start or already collected; in either case the
            // message is dropped.
            if (contextWeakReference.get() != null) {
                Toast.makeText(contextWeakReference.get(), errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }


    }


    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.IntentModule.
        return "IntentModule";
    }
}
