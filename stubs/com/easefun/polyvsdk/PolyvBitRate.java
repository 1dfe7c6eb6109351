/*
 * Replacement for the Polyv video SDK's bitrate: a video with dfNum bitrates has the rates 1..dfNum.
 */
package com.easefun.polyvsdk;

import java.util.ArrayList;
import java.util.List;

public class PolyvBitRate {
    private final int num;

    private PolyvBitRate(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public static List<PolyvBitRate> getBitRateList(int dfNum) {
        List<PolyvBitRate> list = new ArrayList<>();
        for (int num = 1; num <= dfNum; num++) {
            list.add(new PolyvBitRate(num));
        }
        return list;
    }
}
