/*
 * Static helpers for an Android app: money, percent and date formatting, phone-number checks,
 * screen and touch geometry, dialogs, a download-progress notification and window styling. Several
 * methods share static fields (a DecimalFormat, a NumberFormat, a SimpleDateFormat, a
 * StringBuilder, display metrics and a time difference). Each call sets these up again before
 * using them, so no result depends on an earlier call. The commit-interval check and getBjTime
 * both take their time from getBjTimestamp, which reads the time of an HTTP response and falls
 * back to the device clock. The download notification builds its text from fmtPercent and
 * formatOne.
 */
package com.bellevex.updatelib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evtalio.ziru.util.AppLogger;
import com.bellevex.splash.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Filled by init on every screen-size call, so the values follow the current display rather
     * than the first one measured.
     */
    private static WindowManager mWindowManager;
    private static DisplayMetrics mDisplayMetrics;
    private static TelephonyManager phoneManager;
    private static final String TAG = "Utils";
    /**
     * Shared by all the formatMoney and formatOne overloads; each applies its own pattern before
     * formatting, so the pattern left by a previous call does not matter.
     */
    private static DecimalFormat mDecimalFormat = new DecimalFormat();
    /**
     * Scratch buffer for checkOutNumber, created lazily and cleared at the start of each call.
     */
    private static StringBuilder stringBuilder;
    /**
     * Holds the formatter most recently built by a formatDate* overload; each overload builds a
     * new one before use.
     */
    private static SimpleDateFormat format;
    /**
     * Last millisecond difference computed by dateDiff; it is overwritten on every call.
     */
    private static long diff;
    private static NumberFormat numberFormat;
	
	 /**
	  * Unwraps arrays that were stored as quoted strings: "[1,2]" wrapped in quotes becomes the
	  * bare array [1,2]. Every occurrence of the two-character sequences is replaced, including
	  * any inside ordinary string values.
	  */
	 public static String replaceStrJson(String jsonStr){
	    	jsonStr = jsonStr.replace("\"[", "[");
	    	jsonStr = jsonStr.replace("]\"", "]");
	    	return jsonStr;
	    }
	    
	    /**
	     * Same as replaceStrJson but for objects: a quote before "{" and a quote after "}" are
	     * removed wherever they appear.
	     */
	    public static String replaceBigStrJson(String jsonStr){
	    	jsonStr = jsonStr.replace("\"{", "{");
	    	jsonStr = jsonStr.replace("}\"", "}");
	    	return jsonStr;
	    }
	public static void showToast(Context context,String msg) {
        if(context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void errorToast(Context context, String msg) {
    }
    
  //金额字符串的格式化
   	public static String formatMoney(String totalPrice){
   		if(!TextUtils.isEmpty(totalPrice)){
   			// More than one dot gives three or more parts and falls to "0.00". Zero or one dot
   			// goes through BigDecimal, so text that is not numeric throws NumberFormatException
   			// instead of returning a default.
   			String[] splitPrice = totalPrice.split("\\.");
   			if(splitPrice.length <= 2){//有小数点的情况
   				double priceTemp = new BigDecimal(totalPrice).doubleValue();
   				return formatMoney(priceTemp);
   			}else{
   				return "0.00";
   			}
   		}else{
   			return "0.00";
   		}
   	}
   	
   	public static String formatOne(String totalPrice){
   		if(!TextUtils.isEmpty(totalPrice)){
   			// Same checks as formatMoney(String), but it formats to one decimal place and falls
   			// back to "0.0".
   			String[] splitPrice = totalPrice.split("\\.");
   			if(splitPrice.length <= 2){//有小数点的情况
   				double priceTemp = new BigDecimal(totalPrice).doubleValue();
   				return formatOne(priceTemp);
   			}else{
   				return "0.0";
   			}
   		}else{
   			return "0.0";
   		}
   	}
	
	public static String formatMoney(long price) {
		if (price == 0) {
			return "0.00";
		} else {

			// "##,###.00" groups thousands and always prints two decimals: 1500 becomes
			// "1,500.00". This overload reuses the shared formatter instead of creating a new one.
			mDecimalFormat.applyPattern("##,###.00");// 格式化到小数点后两位。
			String money = mDecimalFormat.format(price);
			// The pattern has no required integer digit, so a value below one prints as ".50";
			// prefixing "0" gives "0.50".
			if (money.startsWith(".")) {
				money = "0" + money;
			}
			return money;
		}
	}

	public static String formatMoney(double price) {
		if (price == 0) {
			return "0.00";
		} else {
			// A new DecimalFormat replaces the shared one before the pattern is applied; 1234.5
			// gives "1,234.50".
			mDecimalFormat = new DecimalFormat();
			mDecimalFormat.applyPattern("##,###.00");// 格式化到小数点后两位。
			String money = mDecimalFormat.format(price);
			if (money.startsWith(".")) {
				money = "0" + money;
			}
			return money;
		}
	}
	
	public static String formatOne(double price) {
		if (price == 0) {
			return "0.0";
		} else {
			mDecimalFormat = new DecimalFormat();
			// One decimal place: 1234.56 gives "1,234.6", and 0.3 gives ".3", which is then
			// prefixed to "0.3".
			mDecimalFormat.applyPattern("##,###.0");// 格式化到小数点后一位。
			String money = mDecimalFormat.format(price);
			if (money.startsWith(".")) {
				money = "0" + money;
			}
			return money;
		}
	}

	public static String formatMoney(BigDecimal price) {
		// A null value is treated like zero. Other values go through doubleValue, so digits beyond
		// what a double holds are lost before formatting.
		if (price==null||price.doubleValue() == 0) {
			return "0.00";
		} else {
			mDecimalFormat.applyPattern("##,###.00");// 格式化到小数点后两位。
			String money = mDecimalFormat.format(price.doubleValue());
			if (money.startsWith(".")) {
				money = "0" + money;
			}
			return money;
		}
	}
	@Deprecated
	public static String formatMoneyTowDecimal(double price) {
		return formatMoney(price);
	}


	/**
     * 计算百分比
     */

    public static String fmtPercent(double current, float total) {
        // numberFormat is a shared static field; fmtProgress sets it up the same way.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        // Zero on either side short-circuits to "0", which also keeps a zero total out of the
        // division.
        if (current==0||total==0){
            return "0";
        }
        // Rounds up, not to nearest: 3 of 7 is 42.86 and becomes "43", so any non-zero progress
        // shows at least "1".
        current = Math.ceil(current/total*100);
        return numberFormat.format(current);
    }
    
    public static String fmtProgress(float current, float total){
    	numberFormat = NumberFormat.getInstance();
    	numberFormat.setMaximumFractionDigits(0);
    	// No zero check and no ceiling here; NumberFormat rounds half-even, so 2 of 3 gives "67".
    	return numberFormat.format(current/total*100);
    }
    
    public static boolean checkCommitSpaceTime(Context context,long lastCommitTime, int commitCycle){
    	// The current time comes from the network when possible, so this call can block for up to
    	// the connect and read timeouts.
    	long currentTime = getBjTimestamp();
    	int curSpace = (int) (currentTime - lastCommitTime)/1000;
    	// A last commit time of zero or less means no earlier commit and always allows a commit.
    	// Otherwise the elapsed whole seconds are compared with the cycle.
    	if(lastCommitTime > 0 && curSpace < commitCycle){//记录不为0时进行比较判断
    		int leftcommitSpace = commitCycle - curSpace;
    		// Example: a commit 30 s ago with a 60 s cycle leaves 30, which is within (0, 60], so
    		// it waits (false). If the clock is behind the last commit, curSpace is negative, the
    		// remainder exceeds the cycle, and the commit is allowed.
    		if(leftcommitSpace > 0 && leftcommitSpace <= commitCycle){//等待
    			
    			return false;
    		}
    		else{
    			
    			return true;
    		}
    	}else{//允许提交
    		
    		return true;
    	}
    	
    }
    

    public static String getLongDate() {
        // The getLongDate, getShortDate and getTime helpers use the device clock and default time
        // zone, not the network time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }

    public static String getShortDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }

    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return date;
    }

    public static String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // The string must hold epoch milliseconds; Long.parseLong throws NumberFormatException on
        // anything else, including an empty string.
        String time = sdf.format(new Date(Long.parseLong(date)));
        return time;
    }

    public static String formatLongDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date(Long.parseLong(date)));
        return time;
    }

    public static String formatDate(long date) {
        // Same output as formatDate(String) and formatDateShortDot, but taken from a long; the
        // formatter is kept in the shared field.
        format = new SimpleDateFormat("yyyy.MM.dd");
        String time = format.format(new Date(date));
        return time;
    }

    public static String formatDateShortLine(String date) {
        format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(new Date(Long.parseLong(date)));
        return time;
    }

    public static String formatDateShortLine(long date) {
        format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(new Date(date));
        return time;
    }

    public static String formatDateShortDot(String date) {
        format = new SimpleDateFormat("yyyy.MM.dd");
        String time = format.format(new Date(Long.parseLong(date)));
        return time;
    }

    public static String formatDateShortDot(long date) {
        format = new SimpleDateFormat("yyyy.MM.dd");
        String time = format.format(new Date(date));
        return time;
    }

    public static String formatDateLong(String date) {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date(Long.parseLong(date)));
        return time;
    }

    public static String formatDateLong(long date) {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date(date));
        return time;
    }

    public static String formatShortDate(String source) {
        // Turns dashes and slashes into dots and then removes the first "20" anywhere in the text.
        // A yyyy-MM-dd string with a year in the 2000s therefore becomes yy.MM.dd, but an earlier
        // "20" in some other position would be removed instead.
        return source.replaceAll("-", ".").replaceAll("/", ".").replaceFirst("20", "");
    }

    public static String formatPhoneNumber(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // Exactly 11 characters are split 3-4-4 with spaces, so "12345678901" becomes "123 4567
        // 8901". Other lengths only lose their dashes and spaces, and an 11-character input keeps
        // any dashes it already had.
        if (source.length() == 11) {
            return source.substring(0, 3) + " " + source.substring(3, 7) + " " + source.substring(7);
        }
        return source.replaceAll("-", "").replaceAll(" ", "");
    }

    public static int getPX(Context context, float dp) {
        return dip2px(context, dp);
    }

    ;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The inverse of dip2px, with the same round-half-up on positive values.
        return (int) (pxValue / scale + 0.5f);
    }

    public static boolean call(Context context, String number) {
        if (context == null || number == null) {
            return false;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; nothing is dialled until
        // the user confirms. The return value reports only the null checks.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        return true;
    }

    public static String getThisPhoneNumber(Context context) {
        if (context == null) {
            return null;
        }
        String number = null;
        phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        number = phoneManager.getLine1Number();
        if (number != null) {
            // Removes the "+86" country prefix wherever it appears. A null from getLine1Number is
            // returned unchanged.
            number = number.replace("+86", "");
        }
        return number;
    }

    public static void setFocusPosition(EditText et) {
        et.requestFocus();
        Editable editable = et.getText();
        // Puts the cursor after the last character so typing continues at the end of the existing
        // text.
        Selection.setSelection(editable, editable.length());
    }

    public static void openActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    private static void init(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        // Metrics are read into a fresh object every time, so a rotation between calls is
        // reflected in the width and height.
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public static float getScreenWidth(Context context) {
        init(context);
        return mDisplayMetrics.widthPixels;
    }

    public static float getScreenHeight(Context context) {
        init(context);
        return mDisplayMetrics.heightPixels;
    }

    /**
     * 获取双指间的距离
     */
    public static float getDistance(MotionEvent event) {
        // Needs an event with at least two pointers; the result is the straight-line distance
        // between pointer 0 and pointer 1 in pixels.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    ;

    public static PointF getPoint(MotionEvent event) {
        // Midpoint of the first two pointers, used as the centre of a two-finger gesture.
        float x = (event.getX(0) + event.getX(1)) / 2.00f;
        float y = (event.getY(0) + event.getY(1)) / 2.00f;
        return new PointF(x, y);
    }

    ;

    public static boolean isBackKey(int keyCode, KeyEvent event) {
        // Only the down action counts, so one press of Back is reported once and not again on
        // release.
        return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    public static boolean isShowSoftKey(Context context) {
        // The context must be an Activity because of the cast. The whole soft-input mode is
        // compared, so the result is true only when the mode is exactly the always-visible state
        // with no adjust bits set.
        return ((Activity) context).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

    }

    public static void showNetworkSettingsDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("无法连接网络，是否进行设置？")
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = null;  //判读手机系统的版本  即API大于10 就是3.0或以上版本
                                // API levels above 10 open the platform wireless settings screen.
                                // Older releases target the Settings app's wireless activity by
                                // explicit component.
                                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    intent = new Intent(
                                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                } else {
                                    intent = new Intent();
                                    ComponentName comp = new ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.WirelessSettings");
                                    intent.setComponent(comp);
                                    intent.setAction("android.intent.action.VIEW");
                                }
                                context.startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    public static String removeLastStr(String str) {
        // "abc" becomes "ab". A null or empty string gives null, never an empty string.
        if (str != null && !str.isEmpty()) {
            str = str.substring(0, str.length() - 1);
        } else {
            str = null;
        }
        return str;
    }


    /**
     * 设置输入框的最大长度
     **/
    public static void setEditTextMaxLength(EditText et, int max) {
        if (et != null) {
            // Replaces any filters already on the field with a single length filter, so earlier
            // filters are lost.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        }
    }
    
    public static int versionName2Int(String versionName){
    	int versionCode = 0;
    	if(!TextUtils.isEmpty(versionName)){
    		// Each dot-separated part is padded to two digits and the parts are joined: "1.2.10"
    		// becomes "010210", which parses to 10210. A part with more than two characters is
    		// skipped, and a non-numeric part ends in 0 after the logged NumberFormatException.
    		String[] splitVersionName = versionName.split("\\.");
        	StringBuffer sb = new StringBuffer();
        	for(int i = 0; i < splitVersionName.length; i++){
        		String versionNumStr = splitVersionName[i];
        		if(versionNumStr.length() == 1){
        			sb.append("0").append(versionNumStr);
        		}else if(versionNumStr.length() == 2){
        			sb.append(versionNumStr);
        		}
        	}
        	String versionNumStrTemp = sb.toString();
        	if(versionNumStrTemp != null){
        		try{
                	versionCode = Integer.parseInt(versionNumStrTemp);
    			}catch(NumberFormatException e){
    				AppLogger.logInfo(TAG, "数字转换异常");
    			}
        	}
    	}
    	return versionCode;
    }

    public static int getTextLength(String message) {
        int length = 0;
        try {
            // Counts GBK bytes, so each Chinese character counts as 2 and each ASCII character as
            // 1: "ab中" has length 4. A null message throws before the try can help.
            length = message.toString().getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            length = message.length();
        }
        return length;
    }

    public static Bitmap reDrawBitMap(Activity activity, Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dmHeight = dm.heightPixels;
        int dmWidth = dm.widthPixels;
        int bHeight = bitmap.getHeight();
        int bWidth = bitmap.getWidth();
        int height = bHeight;
        int width = bWidth;
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        scaleWidth = ((float) dmWidth / width);
        scaleHeight = ((float) dmHeight / height);
        // One uniform scale is chosen so the image fits inside the screen with its aspect ratio
        // kept. On a 1080x1920 screen a 500x500 bitmap takes the width branch, 1080/500 = 2.16,
        // and becomes 1080x1080.
        if (((float) dmWidth / dmHeight) > ((float) bWidth / bHeight)) {
            scaleWidth = ((float) dmHeight / height);
        } else {
            scaleHeight = ((float) dmWidth / width);
        }
        Matrix matrix = new Matrix();
        //resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so the scaled pixels are smoothed; the source bitmap is left as it is.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp == null ? null : resizeBmp;
    }


    /**
     * Both times use "yyyy-MM-dd HH:mm:ss". 1 day 2 h 3 min 4 s gives "01:02:03:04", or
     * "01天02时03分04秒" in the Chinese form. An end time a second or more before the start, or a
     * time in another format, returns null.
     */
    public static String dateDiff(String startTime, String endTime, boolean isShowChinese) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime(); //毫秒ms
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // Each unit is the remainder after the larger units: 93784000 ms is 1 day, 2 h, 3 min, 4
        // s.
        long diffDays = diff / 86400000L;
        long diffHours = diff % 86400000 / 3600000;
        long diffMins = diff % 86400000 % 3600000 / 60000L;
        long diffSecond = diff % 86400000 % 3600000 % 60000 / 1000;
        // Integer division truncates toward zero, so an end less than one second before the start
        // gives all zeros and is accepted as "00:00:00:00".
        if (diffDays + diffHours + diffMins + diffSecond < 0) {
            return null;
        }


        String day;
        String hours;
        String minuts;
        String second;

        // Each unit is zero-padded to at least two digits; days may grow past two digits, as in
        // "123".
        if (diffDays < 10) {
            day = "0" + diffDays;
        } else {
            day = diffDays + "";
        }
        if (diffHours < 10) {
            hours = "0" + diffHours;
        } else {
            hours = diffHours + "";
        }

        if (diffMins < 10) {
            minuts = "0" + diffMins;
        } else {
            minuts = diffMins + "";
        }

        if (diffSecond < 10) {
            second = "0" + diffSecond;
        } else {
            second = diffSecond + "";
        }
        if (isShowChinese) {
            return day + "天" + hours + "时" + minuts + "分" + second + "秒";
        }
        return day + ":" + hours + ":" + minuts + ":" + second;
    }

    public static long getTimestamp(String timeStr) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // -1 marks text that does not match "yyyy-MM-dd HH:mm:ss"; the parse exception is
        // swallowed.
        long timeStamp = -1;
        try {
            Date date = sd.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {

        }
        return timeStamp;
    }

    public static int[] sortBubbles(int[] array) {
        // Sorts in place in ascending order and returns the same array. After pass i the largest
        // i+1 values are in their final positions, so each pass stops one slot earlier.
        for (int i = 0; i < array.length - 1; i++)  //最多做0-n个趟序
        {
            for (int j = 0; j < array.length - i - 1; j++)  //从0-n个记录依次两两比较，直到n-i个
            {
                if (array[j] > array[j + 1]) {
                    swap(array, j, j + 1);
                }
            }
        }
        return array;
    }

    private static void swap(int[] array, int i, int j)    //数组中两个元素的交换
    {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;

    }

    /**
     * 获取外部存储器sd卡的路径.
     *
     * @return SD卡的路径
     **/
    public static String getSDPath() {
        File sdDir = null;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) { // 如果SD卡存在，则获取目录对象
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir != null ? sdDir.toString() : null;
    }

    public static String getHourAndMinute(Long minutes) {
        // Zero or negative gives "0分钟". Otherwise 125 minutes gives "2小时5分钟"; the hour part is
        // always shown, even when it is 0.
        if (minutes <= 0) {
            return "0分钟";
        } else {
            Long hour = minutes / 60;
            Long minute = minutes % 60;
            return hour + "小时" + minute + "分钟";
        }

    }

    public static String maskUserName(String origin) {
        String target = null;
        if (!TextUtils.isEmpty(origin)) {
            // Keeps the first character and replaces each remaining one with "*": "abc" gives
            // "a**", and a single character is returned as it is. A null or empty name gives null.
            String temp = origin.substring(1, origin.length());
            StringBuilder stringBuilder = new StringBuilder(origin.substring(0, 1));
            for (int i = 0; i < temp.length(); i++) {
                stringBuilder.append("*");
            }
            target = stringBuilder.toString();
        }
        return target;
    }

    /**
     * 验证用户名,字母或汉字
     *
     * @return boolean
     */
    public static boolean verifyUserName(String userName) {
        // The whole string must be either 2 to 7 characters from the CJK unified ideograph range
        // or 3 to 15 ASCII letters; mixing the two fails.
        String regex = "(([\u4e00-\u9fa5]{2,7})|([a-zA-Z]{3,15}))";
        return Pattern.matches(regex, userName);
    }

    public static String getBjTime() {
        // Network time formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        return formatDateLong(getBjTimestamp());
    }
    public static long getBjTimestamp() {//网络获取北京时间
        long bjTimestamp = 0;
        try {
            URL url = new URL("http://www.time-source.example");
            URLConnection uc = url.openConnection();
            // A 3 s connect timeout and a 2 s read timeout limit how long the blocking call can
            // take. Only the Date header of the response is used.
            uc.setConnectTimeout(3000);
            uc.setReadTimeout(2000);
            uc.connect();
            bjTimestamp = uc.getDate();
            AppLogger.logError("bjTimestamp = " + bjTimestamp);
        } catch (Exception e) {
            AppLogger.logError("无法获取北京时间，将使用手机当前时间！！！！");
            // Any exception, including a failure to connect, falls back to the device clock, so
            // the caller always receives a timestamp.
            bjTimestamp = System.currentTimeMillis();
        }
        return bjTimestamp;
    }

    private static String[] number = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    public static boolean isNumber(String numStr) {

        // True only for a single digit character: "7" matches, "12" and "" do not. The input must
        // be non-null because equals is called on it.
        for (int i = 0; i < number.length; i++) {
            if (numStr.equals(number[i])) {
                return true;
            }
        }
        return false;
    }

    public static Set<String> arrayToSet(String[] sourceArrays) {
        // A null or empty array gives null rather than an empty set. Duplicate entries collapse
        // into one.
        if (sourceArrays != null && sourceArrays.length > 0) {
            Set<String> resultSet = new HashSet<>();
            for (String str : sourceArrays) {
                resultSet.add(str);
            }
            return resultSet;
        }

        return null;
    }

    public static String[] setToArray(Set<String> sourceSet) {
        if (sourceSet != null && sourceSet.size() > 0) {
            // The order follows the set's iteration order, which for a HashSet is not the order of
            // insertion. A null or empty set gives null.
            String[] resultArrays = sourceSet.toArray(new String[sourceSet.size()]);
            return resultArrays;
        }
        return null;
    }

    /**
     * The concatenation, in order, of the three prefix arrays below (9, 19 and 6 entries, 34 in
     * all).
     */
    static final String[] PHONENUMBER_PREFIX = new String[]{"130", "131", "132", "145", "155", "156", "185", "186", "176", "134", "135", "136", "137", "138", "139", "147", "150", "178", "184", "151", "152", "157", "158", "159", "182", "183", "187", "188", "133", "153", "189", "180", "181", "177"};
    static final String[] CHINA_UNICOM = new String[]{"130", "131", "132", "145", "155", "156", "185", "186", "176"};
    static final String[] CHINA_MOBIL = new String[]{"134", "135", "136", "137", "138", "139", "147", "150", "178", "184", "151", "152", "157", "158", "159", "182", "183", "187", "188"};
    static final String[] CHINA_TELCOM = new String[]{"133", "153", "189", "180", "181", "177"};

    public static boolean patternTelNumber(String phoneNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            // 验证手机号合法性
            phoneNumber = phoneNumber.replaceAll(" ", "");
            phoneNumber = phoneNumber.replaceAll("-", "");
            // matches needs the whole string to fit: exactly 11 digits beginning with 1. The
            // prefix tables above are not consulted.
            String regex = "1[0-9][0-9]{9}";
            result = phoneNumber.matches(regex);
        }
        return result;
    }

    private static StringBuffer phoneBuffer;

    public static String checkOutNumber(String str) {
        //过滤非法字符，只保留数字和小数点
        if (str != null) {
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            }
            stringBuilder.delete(0, stringBuilder.length());
            for (int i = 0; i < str.length(); i++) {
                String temp = str.substring(i, i + 1);
                // Only digits and dots survive: "¥1,234.5" becomes "1234.5". Several dots are all
                // kept, so the result is not always a valid number.
                if ("0123456789.".contains(temp)) {
                    stringBuilder.append(str.substring(i, i + 1));
                }
            }
            str = stringBuilder.toString();
        }
        return str;
    }
    
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
    public static void showDownloadNotification(int total, int progress, Context context, Handler mHandler){
    	NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
		nb.setSmallIcon(R.drawable.icon);
		nb.setContentInfo("contentInfo");
		nb.setContentTitle("ContentTitle");
		nb.setContentText("ContentText");
		// The ticker text is set only on the first update, when progress is 0.
		if(progress == 0){
			nb.setTicker("示例应用正在后台下载");
		}

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.z2_notification_view);
		rv.setProgressBar(R.id.pb_propress_bar, total, progress, false);
		if(progress < total){
			rv.setTextViewText(R.id.tv_left, fmtPercent(progress, total)+"%");
			// Dividing by 10240 and then by 102.4 converts bytes to megabytes (10240 × 102.4 =
			// 1048576). The first division is on integers: 5000000 bytes gives 488, then 4.77,
			// shown as "4.8M".
			rv.setTextViewText(R.id.tv_right, formatOne(String.valueOf((float) (progress/10240/102.4)))+"M" + "/" +formatOne(String.valueOf((float) (total/10240/102.4)))+"M");
		}else if(progress >= total){
			rv.setTextViewText(R.id.tv_left, "100%");
			rv.setTextViewText(R.id.tv_right, "下载完成");
			nb.setTicker("示例应用下载完成");
		}
		nb.setContent(rv);
		// The fixed id 1 makes each call replace the previous download notification instead of
		// adding a new one.
		manager.notify(1, nb.build());
		if(progress < total && mHandler != null){
			// Message 110 is posted 100 ms later only while the download is unfinished and a
			// handler is given; once progress reaches the total, no further message is scheduled.
			mHandler.sendEmptyMessageDelayed(110, 100);
		}
    }
    
    public static String encode(String string) { 
        //异或运算的加密算法 
        StringBuilder builder = new StringBuilder(); 
        for (char ch : string.toCharArray()) {
            // XORs each character with 'I'; applying encode to its own output restores the
            // original string.
            builder.append((char)(ch ^ 'I')); 
        } 
        return builder.toString(); 
    }
    
	public static void fullScreen(Activity activity) {
		// Nothing is changed below API 19. API 21 and later get a transparent status bar, and API
		// 19 and 20 get a translucent one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上才做处理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
				Window window = activity.getWindow();
				View decorView = window.getDecorView();
				// Lets the content lay out under the status bar while keeping the layout stable
				// when system bars change.
				int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(systemUiVisibility);
				// setStatusBarColor takes effect only when the window draws the system bar
				// backgrounds, so this flag must be set first.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);//设置透明
			} else {//4.4

				Window window = activity.getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

				// The translucent-status flag is ORed into the existing window flags so the others
				// are kept.
				flagTranslucentStatus = layoutParams.flags | flagTranslucentStatus;

				layoutParams.flags = flagTranslucentStatus;

				window.setAttributes(layoutParams);
			}
		}
	}
	public static Uri getUri(Context context,File file){
		Uri photoUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0+
			// From API 24 a content Uri from FileProvider is used. The authority, package name
			// plus ".fileprovider", must match a provider the app declares, and the file must lie
			// inside one of that provider's configured paths.
			photoUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
		} else {
			// Below API 24 a plain file Uri pointing at the absolute path is returned.
			photoUri = Uri.fromFile(file);
		}
		return photoUri;
	}
}
