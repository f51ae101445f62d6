/*
 * Keeps one process-wide set of update tasks keyed by version name and answers questions about the
 * set as a whole for the upgrade flow. UpgradeRequest.downloadFile reads isShowProgressBar before
 * streaming and writes each task's result state. The query methods then combine those states: all
 * "1" means success, any "2" means a host switch is needed, and "0" tasks are collected as
 * failures. Most methods synchronize on the singleton, because download threads and the caller's
 * thread use the same map.
 */
package com.bellevex.updatelib;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bellevex.update.BaseUpdateInfo;

import java.util.HashMap;
import java.util.Map;

public class UpgradeTasksManager {

    /**
     * Keyed by strHVName; adding a second task under the same name replaces the first one.
     */
    private HashMap<String, BaseUpdateInfo> tasks = new HashMap<>();
    private static UpgradeTasksManager upgradeTasks;

    /**
     * Creates the single instance on first use; every caller then shares its task map.
     */
    public static UpgradeTasksManager getUpgradeTasks() {
        if (upgradeTasks == null) {
            upgradeTasks = new UpgradeTasksManager();
        }
        return upgradeTasks;
    }

    public synchronized void addUpgradeTask(String strHVName, BaseUpdateInfo bean) {
        if (bean != null) {
            tasks.put(strHVName, bean);
        }
    }

    public synchronized HashMap<String, BaseUpdateInfo> getTasks() {
        return tasks;
    }

    public synchronized BaseUpdateInfo getTask(String strHVName) {
        return tasks.get(strHVName);
    }

    /**
     * Removes the first map entry whose value equals bean, whatever its key.
     */
    public synchronized void deleteUpgradeTask(BaseUpdateInfo bean) {
        if (bean != null) {
            tasks.values().remove(bean);
        }
    }

    public synchronized void deleteUpgradeTask(String strHVName) {
        if (strHVName != null) {
            tasks.remove(strHVName);
        }
    }


    /**
     * True if any task asks for a bar, or if the sizes add up to at least 1 MiB (1,048,576 bytes).
     * For example, two tasks of 600,000 bytes total 1,200,000, so the result is true even if
     * neither asks. Tasks that are not DownLoadTaskInfo fail the cast and are skipped.
     */
    public synchronized boolean isShowProgressBar() {
        long size = 0;
        boolean show = false;
        for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
            String key = entry.getKey();
            try {
                DownLoadTaskInfo value = (DownLoadTaskInfo) entry.getValue();
                size += value.getmFileSize();
                if (value.isBarShow()) {
                    show = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (size < 1048576) {
            return show;
        }

        return true;
    }

    /**
     * Sums file sizes the same way as isShowProgressBar and skips tasks that cannot be cast to
     * DownLoadTaskInfo.
     */
    public long getZipSize() {
        long size = 0;
        for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
            String key = entry.getKey();
            try {
                DownLoadTaskInfo value = (DownLoadTaskInfo) entry.getValue();
                size += value.getmFileSize();
                boolean show = value.isBarShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Finished once no task has state 0 or 1; an empty map counts as finished.
     */
    public synchronized boolean isTaskFinished() {
        for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
            String key = entry.getKey();
            BaseUpdateInfo value = entry.getValue();
            if (1 == value.getState() || value.getState() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any task carries result state "2", the value downloadFile sets for
     * connection failures, retryable statuses and repeated read errors.
     */
    public synchronized boolean isNeedSwitchHost() {
        for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
            String key = entry.getKey();
            BaseUpdateInfo value = entry.getValue();
            DownLoadTaskInfo task = (DownLoadTaskInfo) value;
            if ("2".equals(task.getResult_state())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Among tasks with nUpgradingModel 1, picks the one with the largest lModifyTime, and keeps
     * the earlier one on a tie. If a time fails to parse, the content stays null and the result is
     * "".
     */
    public String getUpdateZipInfo() {
        BaseUpdateInfo taskNeedWrite = null;
        String strHupdateContent = null;
        try {
            for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
                String key = entry.getKey();
                BaseUpdateInfo value = entry.getValue();
                if (taskNeedWrite == null) {
                    if (1 == value.getInfo().getnUpgradingModel()) {
                        taskNeedWrite = value;
                    }
                } else {
                    if (1 == value.getInfo().getnUpgradingModel()) {
                        String newestTime = taskNeedWrite.getInfo().getlModifyTime();
                        String modifyTime = value.getInfo().getlModifyTime();
                        if (Long.parseLong(newestTime) < Long.parseLong(modifyTime)) {
                            taskNeedWrite = value;
                        }
                    }
                }
            }

            if (taskNeedWrite != null) {
                strHupdateContent = taskNeedWrite.getInfo().getStrHupdateContent();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return formatUpdateContent(strHupdateContent);
    }

    /**
     * Null or empty input gives "". Otherwise each '#' becomes a line break and a newline is
     * appended after every segment, so "a#b" gives "a\nb\n"; text without '#' is returned as it
     * is.
     */
    @Nullable
    public String formatUpdateContent(String strHupdateContent) {
        strHupdateContent = !TextUtils.isEmpty(strHupdateContent) ? strHupdateContent : "";
        if (!TextUtils.isEmpty(strHupdateContent) && strHupdateContent != null) {
            if (strHupdateContent.contains("#")) {
                StringBuilder builder = new StringBuilder();
                String[] messages = strHupdateContent.split("#");
                for (String s : messages) {
                    builder.append(s + "\n");
                }
                strHupdateContent = builder.toString();
            }
        }
        return strHupdateContent;
    }

    /**
     * Every task must carry result state "1"; an empty map returns true, and the first task that
     * fails is logged.
     */
    public synchronized boolean isTaskSuccessed() {
        for (Map.Entry<String, BaseUpdateInfo> entry : tasks.entrySet()) {
            String key = entry.getKey();
            BaseUpdateInfo value = entry.getValue();
            //判断是否成功传1
            if (!"1".equals(value.getResult_state())) {
                Log.e("ht", "isTaskSuccessed:false---" + key + "---" + value.getResult_state());
                return false;

            }
        }
        return true;
    }

    /**
     * Builds a new map holding only tasks with state "0"; tasks with "2" are left out and are
     * handled through isNeedSwitchHost instead.
     */
    public synchronized HashMap<String, BaseUpdateInfo> getFailedTasks() {
        HashMap<String, BaseUpdateInfo> tasks = new HashMap<>();
        for (Map.Entry<String, BaseUpdateInfo> entry : this.tasks.entrySet()) {
            String key = entry.getKey();
            BaseUpdateInfo value = entry.getValue();
            //判断是否失败传0
            if ("0".equals(value.getResult_state())) {
                tasks.put(key, value);

            }
        }
        return tasks;
    }
}
