package com.evtalio.CGUtils;

import com.evtalio.dafylib.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Amounts (in cents) and times as the tabs show them.
 */
public class FormatUtils {

    public static String formatCents(long cents) {
        return CommonUtils.formatCents(cents);
    }

    public static String formatCentsString(String cents) {
        return CommonUtils.formatCentsString(cents);
    }

    /** An amount in cents as yuan text: "750000" gives "7,500.00". */
    public static String formatYuanText(String cents) {
        return CommonUtils.formatCentsString(cents);
    }

    /**
     * How long ago a "yyyy-MM-dd HH:mm:ss" time was: "刚刚", "3分钟前", "2小时前" or "5天前"; text that
     * is not such a time is given back as it is.
     */
    public static String formatTimeAgo(String time) {
        try {
            long minutes = (new Date().getTime() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            }
            if (minutes < 60) {
                return minutes + "分钟前";
            }
            return minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 比较列表内容是否改变 (the same comparison as CommonUtils.isItemListChanged, for any items)
     */
    public static boolean isListChanged(ArrayList<?> list1, ArrayList<?> list2) {
        if (list1.size() != list2.size()) {
            return true;
        }
        StringBuilder text1 = new StringBuilder();
        StringBuilder text2 = new StringBuilder();
        for (int i = 0; i < list1.size(); i++) {
            text1.append(list1.get(i).toString());
            text2.append(list2.get(i).toString());
        }
        return !text1.toString().equals(text2.toString());
    }
}
