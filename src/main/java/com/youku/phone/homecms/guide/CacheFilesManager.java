/*
 * Finds and fills a local cache of guide media. Downloads go through a shared queue restricted to
 * Wi-Fi and land in a guide folder under the app's external storage. Cached image and video paths
 * are built in that same folder from the source URL's hash. getFitUrl picks, from a JSON map of
 * "width*height" keys to URLs, the URL whose size best suits the screen. The other helpers join
 * paths, test whether a file exists and copy a raw resource into storage.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.downloader.api.DLFactory;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.impl.DefaultEnLoaderListener;
import com.youku.arch.util.LogUtil;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CacheFilesManager {
    /**
     * Relative folder appended to the external files or cache directory; because it contains a
     * slash, the result is two levels deep.
     */
    private static final String OFFLINE_PREGUIDE_SOURCE_ = "guide/offlineguide";
    private static final String SEPARATOR = File.separator;
    public static String LoginTAG = "Login.CacheFile";

    public static void startDownloadVideo(Context context, String adName, String adUrl, final DefaultEnLoaderListener listener) {
        // Re-initialises the shared downloader on every call, with its queue set to Wi-Fi only.
        DLFactory.getInstance().init(context, new QueueConfig.Build().setAllowStop(false).setAutoResumeLimitReq(true).setNetwork(Request.Network.WIFI).build());

        downloadSoure(context, adName, adUrl, listener);

    }

    private static void downloadSoure(Context context, String adName, String adUrl, final DefaultEnLoaderListener listener) {
        try {
            String cachePath = getCommonGuidePath(context);
            // The file is saved as adName. getCacheVideoPath and getCacheImagePath look for
            // url.hashCode() plus an extension, so a download is found there only when adName
            // follows that form.
            final Request request = new Request.Build().setUrl(adUrl).setName(adName).setCachePath(cachePath).setNetwork(Request.Network.WIFI).setListener(listener).build();
            DLFactory.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
            // Failures here are only printed; the listener is never attached to a queued request.
            e.printStackTrace();
        }
    }

    public static String getCacheImagePath(Context context, String url) {
        String path = getCommonGuidePath(context);
        if (!TextUtils.isEmpty(path)) {
            // The name is the URL's String hash plus .png; for example, a URL hashing to -12345
            // gives "-12345.png". url must be non-null whenever a cache folder exists.
            path = joinPath(path, url.hashCode() + ".png");
        }
        return path;
    }

    public static String getCacheVideoPath(Context context, String url) {
        String path = getCommonGuidePath(context);
        if (!TextUtils.isEmpty(path)) {
            // Same scheme as images but with .mp4, so the image and the video for one URL differ
            // only in extension.
            path = joinPath(path, url.hashCode() + ".mp4");
        }
        return path;
    }

    public static String getCommonGuidePath(Context context) {
        // An empty string, not null, means no storage was found; this includes a null context.
        String path = "";
        if (context != null) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                path = file.getAbsolutePath();
                path = joinPath(path, OFFLINE_PREGUIDE_SOURCE_);
            } else {
                // Falls back to the application's external cache directory when external files
                // storage is unavailable.
                file = AppInfoProviderProxy.getApplication().getExternalCacheDir();
                if (file != null) {
                    path = file.getAbsolutePath();
                    path = joinPath(path, OFFLINE_PREGUIDE_SOURCE_);
                }

            }
        }
        return path;
    }

    /**
     * Unlike getCommonGuidePath, this uses the application cache fallback only for a null context;
     * a context without an external files directory gives "".
     */
    public static String getExternalPath(Context context) {
        if (context != null) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        } else {
            File file = AppInfoProviderProxy.getApplication().getExternalCacheDir();
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    public static boolean exists(String filename) {
        try {
            // Null or empty names count as missing; an error during the check is logged and also
            // reported as missing.
            return !TextUtils.isEmpty(filename) && new File(filename).exists();
        } catch (Exception ex) {
            Log.d("FileUtils", "call exists failed.", ex);
            return false;
        }
    }

    /**
     * Joins with the platform separator and adds none at the ends; for example, ("/a", "b/c")
     * gives "/a/b/c". Null or no arguments give "".
     */
    public static String joinPath(String... paths) {
        StringBuilder builder = new StringBuilder();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                if (i > 0) {
                    builder.append(File.separator);
                }
                builder.append(paths[i]);
            }
        }
        return builder.toString();
    }

    public static String getFitUrl(JSONObject configData) {
        String bestUrl = null;
        if (configData != null) {
            try {
            if (configData.containsKey("link")) {
                JSONObject linkJson = configData.getJSONObject("link");

                // Screen size in pixels; for example, 1080 x 2340 gives a ratio of about 0.4615.
                int width = AppInfoProviderProxy.getAppContext().getResources().getDisplayMetrics().widthPixels;
                int height = AppInfoProviderProxy.getAppContext().getResources().getDisplayMetrics().heightPixels;
                float ratio = 1.0f * width / height;

                // bestRatio and bestDistance start at 0, but they are compared only after the
                // first valid entry, which always wins through isFirst.
                float bestRatio = 0;
                float bestDistance = 0;
                for (Map.Entry<String, Object> entry : linkJson.entrySet()) {
                    String key = entry.getKey().toString();
                    String urlTmp = entry.getValue().toString();
                    // A key such as "1080*1920" splits into two numbers. A non-numeric part makes
                    // Integer.valueOf throw, which ends the whole scan and returns whatever was
                    // chosen so far.
                    String[] arrays = key.split("\\*");
                    if (arrays.length == 2) {
                        int tmpWidth = Integer.valueOf(arrays[0]);
                        int tmpHeight = Integer.valueOf(arrays[1]);
                        // Both parts are ints, so this requires at least 1, which also keeps the
                        // ratio division off zero.
                        if (tmpWidth >= 0.01 && tmpHeight >= 0.01) {
                            // Squared pixel distance between the candidate size and the screen
                            // size.
                            double distance = Math.pow(width - tmpWidth, 2.0) + Math.pow(height - tmpHeight, 2.0);
                            float ratioTmp = 1.0f * tmpWidth / tmpHeight;
                            float tmpRatio = Math.abs(ratioTmp - ratio);
                            float bestRatioTmp = Math.abs(bestRatio - ratio);
                            // 第一次直接赋值
                            boolean isFirst = TextUtils.isEmpty(bestUrl);
                            // 比例相差小于0.001认为相等，取距离更近的
                            boolean isNormalSelect = !isFirst && Math.abs(tmpRatio - bestRatioTmp) >= 0.001;
                            // A candidate wins by a smaller ratio gap when the two gaps differ by
                            // at least 0.001; otherwise the nearer size wins. On a 1080x2340
                            // screen, 1080*1920 and 720*1280 share the ratio 0.5625, so 1080*1920
                            // wins on distance (176400 against 1253200), while 1080*2340 beats
                            // both on ratio.
                            boolean isSelect = isFirst || (!isNormalSelect ? distance < bestDistance : tmpRatio < bestRatioTmp);
                            if (isSelect) {
                                bestRatio = ratioTmp;
                                bestDistance = (float) distance;
                                bestUrl = urlTmp;
                                if (AppInfoProviderProxy.isDebuggable()) {
                                    Log.e("CacheFilesManager", "匹配最佳视频 " + key);
                                }
                            }
                        }
                    }

                }
            }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when configData is null, has no "link" key, or none of its keys gives a positive
        // size pair.
        return bestUrl;
    }

    public static void copyFilesFromRaw(Context context, int id, String fileName, String storagePath) {
        // The resource stream is passed to readInputStream, which closes it only inside its write
        // branch.
        InputStream inputStream = context.getResources().openRawResource(id);//加载资源
        File file = new File(storagePath);
        if (!file.exists()) {//如果文件夹不存在，则创建新的文件夹
            file.mkdirs();
        }
        String finalFilePath = storagePath + SEPARATOR + fileName;
        readInputStream(finalFilePath, inputStream);
    }

    public static void readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        try {
            // An existing file is kept as is, so each target path is written at most once.
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                // The buffer is sized from available(), and the loop writes each chunk until read
                // reports end of stream.
                byte[] buffer = new byte[inputStream.available()];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(LoginTAG, "file exception",e);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(LoginTAG, "io exception",e);
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LoginTAG, " exception",e);
        }
    }

}
