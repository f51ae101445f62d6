/*
 * Static helpers that turn cent amounts into currency text, convert dp to pixels, detect changes
 * between two lists by comparing their elements' concatenated toString output, and check network
 * availability. isNetworkAvailable is an instance method, unlike the others.
 */
package com.evtalio.dafylib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtalio.dafylib.model.Group;
import com.evtalio.dafylib.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 *
 * 通用工具
 */
public class CommonUtils {
    public static String formatCents(long cents) {
        if (cents < 0) {
            // A negative amount is formatted by its absolute value and gets a leading minus sign.
            return "-" + formatCents(-cents);
        }
        // Splits the amount into yuan and fen and builds a two-decimal string: 12345 gives
        // "123.45", 1205 gives "12.05", and 1200 gives "12.00" through the fen == 0 branch.
        long yuan = cents / 100;
        long fen = cents % 100;

        String amount;
        if (fen == 0) {
            amount = yuan + "." + fen + "0";
        } else {
            amount = yuan + "." + (fen < 10 ? "0" : "") + fen;
        }

        Double money = Double.parseDouble(amount);
        // The China-locale currency format adds a currency symbol and grouping, and substring(1)
        // drops the leading symbol character, so 123456789 cents becomes "1,234,567.89".
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format(money).substring(1);
    }

    public static String formatCentsString(String money) {
        // Text that is not a whole number throws NumberFormatException.
        return formatCents(Long.parseLong(money));
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 比较列表内容是否改变
     */
    public static boolean isItemListChanged(ArrayList<Item> list1, ArrayList<Item> list2) {

        boolean flag = false;

        // Lists of different sizes count as changed. Lists of equal size are compared by the
        // concatenated toString of their elements, so the result depends on what Item.toString
        // includes.
        if (list1.size() == list2.size()) {
            StringBuffer sBuffer1 = new StringBuffer();
            StringBuffer sBuffer2 = new StringBuffer();
            for (int i = 0; i < list1.size(); i++) {
                sBuffer1.append(list1.get(i).toString());
                sBuffer2.append(list2.get(i).toString());
            }
            if (!sBuffer1.toString().equals(sBuffer2.toString())) {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;

    }

    /**
     * 比较列表内容是否改变
     */
    public static boolean isGroupListChanged(ArrayList<Group> list1, ArrayList<Group> list2) {

        boolean flag = false;

        // Same rule as isItemListChanged, based on Group.toString.
        if (list1.size() == list2.size()) {
            StringBuffer sBuffer1 = new StringBuffer();
            StringBuffer sBuffer2 = new StringBuffer();
            for (int i = 0; i < list1.size(); i++) {
                sBuffer1.append(list1.get(i).toString());
                sBuffer2.append(list2.get(i).toString());
            }
            if (!sBuffer1.toString().equals(sBuffer2.toString())) {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;

    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            boolean available = false;
            // With no active network the info is null and the result is false.
            if (activeInfo != null) {
                available = activeInfo.isAvailable();
            }
            return available;
        }
        return false;
    }
}
