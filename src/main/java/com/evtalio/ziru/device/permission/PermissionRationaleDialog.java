/*
 * Holds the texts and icon for a permission prompt and shows it as an AlertDialog on the given
 * activity. The setters return this, so a dialog can be configured in one chain before a show
 * method is called; fields never set are passed to the builder as null or 0. The show methods
 * differ only in what the positive button does: open this app's settings screen, request one
 * permission with a caller's code, or request it with code 0. The negative button just closes the
 * dialog.
 */
package com.evtalio.ziru.device.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

/**
 * 用途:权限未开启时对应的提示框
 * Use:
 */
public class PermissionRationaleDialog {
    private  Activity activity;
    private  String message;
    private  String negativeText;
    private  String positiveText;
    private int icon;
    private  String title;
    public PermissionRationaleDialog(Activity activity){
        // The activity is used both to build each dialog and to start the settings screen or
        // permission request.
        this.activity=activity;
    }
    /**
     * 此方法用来设置icon
     **/
    public PermissionRationaleDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }
    /**
     * 此方法用来设置信息
     **/
    public PermissionRationaleDialog setMessage(String message) {
        this.message = message;
        return this;
    }
    public String getMessage() {
        return message;
    }

    /**
     * 弹出去应用设置界面的Dialog
     **/
    public void showAppSettingsDialog(String permission, final int request) {

        // The settings screen is started for a result under request, so its return arrives through
        // the activity's onActivityResult with that code.
        new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {;
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI points the system details screen at this app.
                        intent.setData(Uri.fromParts("package",
                                activity.getPackageName(), null));
                        activity.startActivityForResult(intent, request);
                    }
                }).setNegativeButton(negativeText, null).create().show();
    }
    /**
     * 此方法用来设置Title
     **/
    public PermissionRationaleDialog setTitle(String title) {
        this.title = title;
        return this;
    }
    public String getTitle() {
        return title;
    }
    /**
     * 授权对话框提示
     **/
    public void showPermissionDialog(final String permission, final int request) {
        new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {;
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Below API 23, the positive button does nothing beyond closing the
                        // dialog.
                        if(Build.VERSION.SDK_INT>=23) {
                            String[] permissions = { permission };
                            // The result comes back through the activity's
                            // onRequestPermissionsResult with request, where
                            // PermissionResultDispatcher can route it.
                            ActivityCompat.requestPermissions(
                                    activity, permissions, request);
                        }
                    }

                }).setNegativeButton(negativeText, null).create().show();
    }

    /**
     * 此方法用来获取icon
     **/
    public int getIcon() {
        return icon;
    }
    /** 此方法用来设置确认按钮文字信息 **/
    public PermissionRationaleDialog setPositiveText(String text) {

        this.positiveText = text;
        return this;
    }
    /** 此方法用来设置取消按钮文字信息 **/
    public PermissionRationaleDialog setNegativeText(String text) {

        this.negativeText = text;
        return this;
    }
    /** 此方法用来获取确认按钮文字信息 **/
    public String getPositiveText() {
        return positiveText;
    }
    /** 此方法用来获取取消按钮文字信息 **/
    public String getNegativeText() {
        return negativeText;
    }

    public void showDefaultPermissionDialog(final String permission) {
        new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {;
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(Build.VERSION.SDK_INT>=23) {
                            String[] permissions = { permission };
                            // Requests use code 0, so a PermissionResultDispatcher listener must
                            // be registered under 0 to receive this result.
                            ActivityCompat.requestPermissions(
                                    activity, permissions, 0);
                        }
                    }
                }).setNegativeButton(negativeText, null).create().show();

    }

}
