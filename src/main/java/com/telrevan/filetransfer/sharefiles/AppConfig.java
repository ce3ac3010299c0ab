/*
 * Application subclass that publishes itself through a static instance, shares two executors, and
 * tracks the files being sent and received in two maps keyed by FileItem.getKey. getInstance
 * returns null until onCreate has stored this object, and onCreate also starts the app list
 * loading asynchronously. The add methods keep the first item stored under a key, while the put
 * methods replace it. The size getters sum getSize over the current map values, giving 0 for an
 * empty map.
 */
package com.telrevan.filetransfer.sharefiles;

import androidx.multidex.MultiDexApplication;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.util.AppListLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppConfig extends MultiDexApplication {

    private static AppConfig instance;
    /**
     * Fixed pool of five worker threads shared across the app; any task submitted while all five
     * are busy waits in the queue.
     */
    public static Executor threadPool = Executors.newFixedThreadPool(5);
    /**
     * Runs its tasks one at a time, in the order they were submitted.
     */
    public static Executor singleThreadPool = Executors.newSingleThreadExecutor();

    //正在发送、接收的文件
    Map<String, FileItem> sendTasks = new HashMap<>();
    /**
     * Two items with the same getKey value share one slot in either map.
     */
    Map<String, FileItem> receiveTasks = new HashMap<>();


    /**
     * Ignores a second item whose key is already present, unlike putSendTask, which overwrites it.
     */
    public void addSendTask(FileItem fileItem) {
        if (!sendTasks.containsKey(fileItem.getKey())) {
            sendTasks.put(fileItem.getKey(), fileItem);
        }
    }

    public void addReceiveTask(FileItem fileItem) {
        if (!receiveTasks.containsKey(fileItem.getKey())) {
            receiveTasks.put(fileItem.getKey(), fileItem);
        }
    }

    public void clearTasks() {
        try {
            sendTasks.clear();
            receiveTasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeSendTask(FileItem fileItem) {
        if (sendTasks.containsKey(fileItem.getKey())) {
            sendTasks.remove(fileItem.getKey());
        }
    }

    /**
     * Null values are skipped; for example, items of 100 and 250 give a total of 350.
     */
    public long getReceiveTotalSize() {
        long totalSize = 0;
        for (FileItem fileItem : receiveTasks.values()) {
            if (fileItem != null) {
                totalSize += fileItem.getSize();
            }
        }
        return totalSize;
    }

    public long getSendTotalSize() {
        long totalSize = 0;
        for (FileItem fileItem : sendTasks.values()) {
            if (fileItem != null) {
                totalSize += fileItem.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Returns null if called before onCreate has assigned the instance.
     */
    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Returns the map itself, so any change a caller makes also changes the tracked tasks.
     */
    public Map<String, FileItem> getSendTasks() {
        return sendTasks;
    }

    public Map<String, FileItem> getReceiveTasks() {
        return receiveTasks;
    }

    public boolean containsSendTask(FileItem fileItem) {
        if (sendTasks == null) return false;
        return sendTasks.containsKey(fileItem.getKey());
    }

    public boolean hasSendTasks() {
        if (sendTasks == null) return false;
        return sendTasks.size() > 0;
    }

    /**
     * Replaces any item already stored under the same key.
     */
    public void putSendTask(FileItem fileItem) {
        sendTasks.put(fileItem.getKey(), fileItem);
    }

    public void putReceiveTask(FileItem fileItem) {
        receiveTasks.put(fileItem.getKey(), fileItem);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the asynchronous load is started, so getInstance is non-null from this
        // point on.
        instance = this;

        AppListLoader.getAppListAsync();
    }


}
