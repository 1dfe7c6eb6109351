/*
 * A greenDAO entity: PolyvDownloadInfoDao maps each persisted field to the column at the same
 * position. The two lists are transient and never stored, so rows read from the database have them
 * null until a caller groups sections under a course. The primitive fields start at 0 on a new
 * object and are stored in NOT NULL columns.
 */
package com.galbelia.edu.entitys;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * One downloaded or downloading section (table POLYV_DOWNLOAD_INFO). percent and total are bytes;
 * percent == total marks a finished download.
 */
@Entity
public class PolyvDownloadInfo {
    /**
     * Null until the row is inserted; the DAO then writes SQLite's row id back through setId. A
     * null id lets SQLite choose the key.
     */
    @Id
    private Long id;
    private String vid;
    private String courseId;
    private String courseName;
    private String sectionId;
    private String sectionName;
    private String imageUrl;
    /** Seconds, as text. */
    private String duration;
    /**
     * Primitive because its column is NOT NULL, so an unset object stores 0 and never NULL.
     */
    private long percent;
    private long total;
    private long filesize;
    private int sectionSort;
    private int courseSort;
    /**
     * The bitrate the row was stored with. DownloadTest finds the downloaded file by vid and this
     * bitrate.
     */
    private int bitrate;
    /** The finished sections of the course, on a course row of the downloaded tab. */
    @Transient
    private List<PolyvDownloadInfo> downloadInfoList;
    /** The unfinished sections of the course, on a course row of the downloading tab. */
    @Transient
    private List<PolyvDownloadInfo> downloadingInfoList;

    public Long getId() {
        return id;
    }

    /**
     * The DAO calls this after an insert. Setting null before an insert makes SQLite assign a new
     * key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getPercent() {
        return percent;
    }

    /**
     * A row counts as finished when this equals total. Both start at 0, so a fresh row also looks
     * finished.
     */
    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getSectionSort() {
        return sectionSort;
    }

    public void setSectionSort(int sectionSort) {
        this.sectionSort = sectionSort;
    }

    public int getCourseSort() {
        return courseSort;
    }

    /**
     * doDownVideo fills this from its fourth argument, as DownloadTest checks with "4".
     */
    public void setCourseSort(int courseSort) {
        this.courseSort = courseSort;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public List<PolyvDownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void setDownloadInfoList(List<PolyvDownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    public List<PolyvDownloadInfo> getDownloadingInfoList() {
        return downloadingInfoList;
    }

    public void setDownloadingInfoList(List<PolyvDownloadInfo> downloadingInfoList) {
        this.downloadingInfoList = downloadingInfoList;
    }
}
