/*
 * Keeps per-message bookkeeping as small files under Config.FILE_PUSH_CONTENT, each holding one
 * integer and named by an MD5 of the message id. One set maps a message id to an NId, and the file
 * push_nid holds a running value that is only raised when a larger NId is stored. A second set
 * stores a count for each message id. Readers turn a missing or unparsable value into a default
 * instead of failing.
 */
package com.obtavan.gamesdk.push;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.StringUtils;

import java.io.File;

public class QTPushFileUtil {

    public static void setCurrentPushNId(Context ctx, int NId)
    {
        FileUtil.writerFile(Config.FILE_PUSH_CONTENT + File.separator + "push_nid",  NId + "");
    }
    public static int getCurrentPushNId(Context ctx)
    {
        // An unreadable value falls back to 10. With no push_nid file, the first fresh NId from
        // getPushMsgNId is therefore 11.
        String numStr = FileUtil.readFile(Config.FILE_PUSH_CONTENT + File.separator + "push_nid");
        int num = 0;
        try
        {
            num = Integer.parseInt(numStr);
        }
        catch (Exception e)
        {
            num = 10;
        }
        return num;
    }


    public static void setPushMsgNId(Context ctx,String msgId,int NId)
    {
        if(StringUtils.isNull(msgId))
        {
            return;
        }
        // The "push_nid" suffix keeps these file names apart from the count files, which hash the
        // bare msgId.
        String tmpMsgId = MD5Util.md5(msgId+"push_nid");
        FileUtil.writerFile(Config.FILE_PUSH_CONTENT + File.separator + tmpMsgId, NId + "");
        // Only raises push_nid and never lowers it.
        if(QTPushFileUtil.getCurrentPushNId(ctx) < NId)
        {
            QTPushFileUtil.setCurrentPushNId(ctx,NId);
        }
    }

    /**
     * Returns the stored NId. For an unknown message it returns push_nid plus one without storing
     * it, so two calls before setPushMsgNId give the same number. An empty msgId gives 10.
     */
    public static int getPushMsgNId(Context ctx,String msgId)
    {
        if(StringUtils.isNull(msgId))
        {
            return 10;
        }
        String tmpMsgId = MD5Util.md5(msgId+"push_nid");
        String numStr = FileUtil.readFile(Config.FILE_PUSH_CONTENT + File.separator + tmpMsgId);
        int num = -1;
        try
        {
            num = Integer.parseInt(numStr);
        }
        catch (Exception e)
        {
            num = -1;
        }

        if(num <0)
        {
            num = QTPushFileUtil.getCurrentPushNId(ctx)+1;
        }

        return num;
    }

    public static void setPushMsgCount(Context ctx,String msgId,int count)
    {
        if(StringUtils.isNull(msgId))
        {
            return;
        }
        String tmpMsgId = MD5Util.md5(msgId);
        FileUtil.writerFile(Config.FILE_PUSH_CONTENT + File.separator + tmpMsgId, count + "");
    }

    public static int getPushMsgCount(Context ctx,String msgId)
    {
        if(StringUtils.isNull(msgId))
        {
            return 0;
        }
        String tmpMsgId = MD5Util.md5(msgId);
        String numStr = FileUtil.readFile(Config.FILE_PUSH_CONTENT + File.separator + tmpMsgId);
        int num = 0;
        try
        {
            num = Integer.parseInt(numStr);
        }
        catch (Exception e)
        {
            num = 0;
        }

        return num;
    }

    /**
     * Only null is skipped here. An empty msgId reaches setPushMsgCount, which ignores it.
     */
    public static void resetMsgCount(Context ctx,String msgId)
    {
        if(msgId==null)
        {
            return;
        }
        setPushMsgCount(ctx,msgId,0);
    }
}
