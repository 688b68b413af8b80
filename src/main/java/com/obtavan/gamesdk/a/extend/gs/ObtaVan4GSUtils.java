/*
 * Static helpers for the GS build. showOut registers a quit callback and opens QTOutActivity, so
 * the calling activity is finished once quitting starts. destroy keeps a static flag: the first
 * call only marks it, and the second ends the process. deleteFilesByDirectory removes the direct
 * entries of a folder.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.obtavan.gamesdk.a.extend.QTOutActivity;
import com.obtavan.gamesdk.a.extend.QTPayModel;
import com.obtavan.gamesdk.callback.QTQuitCallback;
import com.obtavan.gamesdk.util.LogDebugger;

import java.io.File;

public class ObtaVan4GSUtils {
    static final String TAG = "QTPlay4GSUtils";
    static final String SAVE_KEY = "ObtaVan4GS_SAVE_KEY";

    public static void qt_updateScore(Activity activity){

    }

    public static void paySuccess(Activity activity,QTPayModel pModel){
    }

    public static void cleanFile(Context context){
    }

    public static void showOut(final Activity activity){
        // "继续退出" ends the game: the screen that asked quits
        QTOutActivity.setMainActivity(new QTQuitCallback() {
            public void onStartQuit() {
                activity.finish();
            }
        });
        // The callback is registered first, so it is in place by the time QTOutActivity runs.
        activity.startActivity(new Intent(activity,QTOutActivity.class));
    }

    static Dialog dialog;

    /**
     * This flag is shared by all callers and is flipped by every destroy call, so calls alternate
     * between marking and exiting.
     */
    public static boolean isDestroy = false;

    /**
     * 第一次调用只做标记，第二次调用退出进程
     */
    public static void destroy(){
        LogDebugger.info(TAG,"destroy "+isDestroy);
        if(isDestroy){
            try {
                // The flag is cleared before the exit, so if System.exit throws, the next call
                // only marks again.
                isDestroy = false;
                System.exit(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            isDestroy = true;
        }

    }

    /**
     * 删除文件夹下的文件
     */
    private static void deleteFilesByDirectory(File directory) {
        // A null, missing or non-directory path does nothing. Only direct children are deleted; a
        // subfolder that still has files is left, because File.delete fails on a non-empty
        // directory.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                try {
                    item.delete();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
