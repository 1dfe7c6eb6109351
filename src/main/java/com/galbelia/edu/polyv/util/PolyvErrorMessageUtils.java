/*
 * Turns a downloader error type into the message shown to the user. Network, HTTP and file-write
 * errors each get their own text, and every other type falls to the generic default.
 */
package com.galbelia.edu.polyv.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public class PolyvErrorMessageUtils {

    public static String getDownloaderErrorMessage(PolyvDownloaderErrorReason.ErrorType errorType) {
        switch (errorType) {
            case NETWORK_ERROR:
                return "网络异常，请检查网络后重试";
            case HTTP_ERROR:
                return "视频获取失败，请稍后重试";
            case WRITE_FILE_ERROR:
                return "视频保存失败，请检查存储空间";
            default:
                return "下载失败";
        }
    }
}
