/*
 * Collects unrelated static helpers for the UI and system layer. They build an android.resource
 * URI from a resource id, group phone digits, recolor every TextView under a view, and announce
 * the user id and call state to other apps by broadcast. They also deep-copy contact record lists
 * through serialization. The methods share no state and can be called in any order.
 */
package com.youku.videochatbase.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.videochatbase.bean.ContactRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

public class CommonUtils {

    public static String getResourcesUri(Context context, int id) {
        Resources resources = context.getResources();
        String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" +
                resources.getResourcePackageName(id) + "/"
                + resources.getResourceTypeName(id) + "/"
                + resources.getResourceEntryName(id);
        return uriPath;
    }
    /**
     * Strings of 11 or more characters are split 3, 4 and the rest with spaces, so "12345678901"
     * becomes "123 4567 8901". Shorter strings come back unchanged, and null input throws.
     */
    public static String phoneNoFormat(String phoneNo){
        StringBuilder sb = new StringBuilder();
        if(phoneNo.length() >= 11){
            return sb.append(phoneNo.substring(0,3))
                    .append(" ").append(phoneNo.substring(3,3+4))
                    .append(" ").append(phoneNo.substring(3+4))
                    .toString();
        }else {
            return phoneNo;
        }

    }
    /**
     * 遍历此view中包含的TextView并设置被遍历到的字体颜色
     */
    public static void traversalSetTextViewColor(View view,int color) {
        if(view == null){
            return;
        }
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup)view;
            LinkedList<ViewGroup> queue = new LinkedList<ViewGroup>();
            queue.add(viewGroup);
            while (!queue.isEmpty()) {
                ViewGroup visit = queue.removeFirst();
                for (int i = 0; i < visit.getChildCount(); i++) {
                    if (visit.getChildAt(i) instanceof ViewGroup) {
                        queue.addLast((ViewGroup) visit.getChildAt(i));
                    }else {
                        setTextColor(visit.getChildAt(i),color);
                    }
                }
            }
        }else {
            setTextColor(view,color);
        }

    }

    /**
     * Views that are not TextViews, such as images, are silently skipped.
     */
    private static void setTextColor(View view,int color){
        if(view != null){
            if(view instanceof TextView){
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /**
     * 把ytid以广播形式发送给alitvasr。
     * @param ytid ytid，可以为空，如果为空，统一按“”处理。
     */
    public static void sendYtidToAlitvasr(Context context, String ytid) {
        if (context == null) return;
        if (TextUtils.isEmpty(ytid)) {ytid = "";}
        Log.d("Alitv", "sendYtidToAlitvasr : " + ytid);
        Intent intent = new Intent();
        intent.setAction("com.yunos.tv.alitvasr.sspreceiver.msg_action");
        intent.setData(Uri.parse("ottvcps://com.youku.ottvideochat?msg=" + Base64.encodeToString(ytid.getBytes(),Base64.DEFAULT)));
        context.sendBroadcast(intent);
    }
    /**
     * Sends three broadcasts in order. The first carries video_call_type as 1 or 0. The second
     * carries a microphone flag, enable, which is false during a video call. The third repeats the
     * first intent, addressed explicitly to one named receiver component. A null context sends
     * nothing.
     */
    public static void sendVideoCallToAlitvasr(Context context, boolean isVideoCall) {
        if (context == null) return;
        Log.d("Alitv", "sendVideoCallToAlitvasr : " + isVideoCall);
        Intent intent = new Intent();
        intent.setAction("com.yunos.tv.asr.video_call");
        intent.putExtra("video_call_type", (isVideoCall ? 1 : 0));
        context.sendBroadcast(intent);
        Intent intentV2 = new Intent();
        intentV2.setAction("com.alibaba.ailabs.genie.assistant.MIC_ENABLE");
        intentV2.putExtra("enable", !isVideoCall);
        context.sendBroadcast(intentV2);
        Intent intentAlitv = new Intent();
        intentAlitv.setAction("com.yunos.tv.asr.video_call");
        intentAlitv.putExtra("video_call_type", (isVideoCall ? 1 : 0));
        intentAlitv.setComponent(new ComponentName("com.ott.gesture","com.ott.gesture.controller.BootReceiverBroadcast"));
        context.sendBroadcast(intentAlitv);
    }

    /**
     * Writes the whole list through Java serialization and reads it back, so the list and every
     * ContactRecord in it are new objects. Returns null if writing or reading fails.
     */
    public static List<ContactRecord> deepCopy(List<ContactRecord> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (List<ContactRecord>) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
