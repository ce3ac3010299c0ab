/*
 * Lists the launchable apps through PackageManager and splits them into user and system apps with
 * the FLAG_SYSTEM bit. buildShareItem turns each app into a FileItem with its APK path, label,
 * size and icon. buildAppList lays them out as a header followed by AppItem rows for each group.
 * getAppListAsync runs that build once on a background thread and hands every caller the same
 * Task.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.AppItem;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.SectionHeader;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AppListLoader {

    /**
     * Set on the first getAppListAsync call and not cleared anywhere in this class. Later calls
     * return the same result, so apps installed afterwards do not appear until the process
     * restarts.
     */
    private static TaskCompletionSource<List<AbstractItem>> appCache;

    /**
     * Gives one item per launcher activity, not per package, so an app with two launcher entries
     * yields two items.
     */
    public static List<FileItem> getUserApps(Context context) {
        List<FileItem> apps = new ArrayList<>( );
        final List<ResolveInfo> launchableApps = queryLauncherActivities(context);
        for (ResolveInfo info : launchableApps) {
            if (isSystemApp(info)) {
                continue;
            }
            apps.add(buildShareItem(info.activityInfo, info, context));
        }
        return apps;
    }

    /**
     * Mirror of getUserApps: it keeps only the activities whose application has FLAG_SYSTEM set.
     */
    public static List<FileItem> getSystemApps(Context context) {
        List<FileItem> apps = new ArrayList<>( );
        final List<ResolveInfo> launchableApps = queryLauncherActivities(context);
        for (ResolveInfo info : launchableApps) {
            if (isSystemApp(info)) {
                apps.add(buildShareItem(info.activityInfo, info, context));
            }
        }
        return apps;

    }

    /**
     * The list is built at most once per process: the first call starts buildAppList on Task.BACKGROUND_EXECUTOR, and
     * later calls reuse appCache.
     */
    public static Task<List<AbstractItem>> getAppListAsync() {
        // Callers that arrive while the first build is still running get the same unfinished Task
        // and wait on it.
        if (appCache == null) {
            appCache = new TaskCompletionSource<>();
            Task.call(new Callable<Void>() {
                @Override
                public Void call() {
                    appCache.setResult(buildAppList());
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
        return appCache.getTask();

    }

    /**
     * Runs synchronously on the calling thread. AppConfig is passed where a Context is expected.
     * Each query calls PackageManager again, so the launcher list is fetched twice.
     */
    public static List<AbstractItem> buildAppList() {
        AppConfig appConfig = AppConfig.getInstance();
        List<AbstractItem> items = new ArrayList<>( );
        {
            // Runs two passes: i == 0 builds the user-app section and i == 1 the system-app
            // section. Each header goes in right before its own rows.
            for (int i = 0; 2 > i; i++) {
                SectionHeader header = new SectionHeader( );
                if (i == 0) {
                    header.title = ResourceStrings.getString(R.string.downloads);
                    List<FileItem> apps = getUserApps(appConfig);
                    // The count is the decimal size as text, so 12 apps give "12". An empty group
                    // still gets a header with "0".
                    header.count = apps.size( ) + "";
                    items.add(header);
                    for (FileItem app : apps) {
                        AppItem appItem = new AppItem();
                        appItem.shareItem = app;
                        items.add(appItem);
                    }
                } else {
                    List<FileItem> apps = getSystemApps(appConfig);
                    header.count = apps.size( ) + "";
                    header.title = ResourceStrings.getString(R.string.system);
                    items.add(header);
                    for (FileItem app : apps) {
                        AppItem appItem = new AppItem();
                        appItem.shareItem = app;
                        items.add(appItem);
                    }
                }
            }
        }
        return items;
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context) {
        // Matches activities declaring MAIN plus LAUNCHER, which are the entries an app shows in
        // the launcher.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(mainIntent, 0);
    }

    /**
     * publicSourceDir is the APK file path, so setSize is the size of that file in bytes.
     * File.length returns 0 when the file cannot be read. The outer catch swallows any failure, so
     * an item can come back with only its path set.
     */
    public static FileItem buildShareItem(ActivityInfo activityInfo, ResolveInfo info, Context context) {
        FileItem item = new FileItem();
        String apkPath = activityInfo.applicationInfo.publicSourceDir;
        item.setPath(apkPath);
        try {
            String applicationName;
            try {
                // getApplicationLabel returns a CharSequence, styled or not. A missing package
                // falls back to an empty name.
                applicationName = context.getPackageManager()
                        .getApplicationLabel(context.getPackageManager().getApplicationInfo(
                                activityInfo.packageName, PackageManager.GET_META_DATA)).toString();
            } catch (Exception e) {
                applicationName = "";
            }
            File file = new File(apkPath);
            item.setTitle(applicationName);
            item.setSize(file.length());
            item.setSubtitle(FileUtils.formatFileSize(item.getSize()));
            item.setIcon(info.loadIcon(context.getPackageManager()));
        } catch (Exception e) {

        }
        return item;
    }

    public static boolean isSystemApp(ResolveInfo info) {
        // Tests the single FLAG_SYSTEM bit of the application's flags; a non-zero result means it
        // is a system app.
        return ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
}
