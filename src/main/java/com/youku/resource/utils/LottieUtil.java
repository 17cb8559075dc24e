/*
 * Plays Lottie animations in a LottieAnimationView from one of two sources. A remote zip is
 * downloaded on a background task in the "LottieRemote" group and parsed from the zip stream; the
 * view then gets the result and starts playing once parsing finishes. A local animation is read
 * from a JSON file, with its images decoded from a separate directory through an image delegate.
 * The task group is registered in the static initializer, so it exists before any remote load
 * submits work to it.
 */
package com.youku.resource.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.airbnb.lottie.RenderMode;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.middlewareservice.provider.task.Priority;
import com.youku.middlewareservice.provider.task.TaskRunnerProviderProxy;
import com.youku.middlewareservice.provider.task.TaskType;
import com.youku.middlewareservice.provider.task.YKRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

/**
 * Lottie帮助类
 */
public class LottieUtil {

    static String TAG = "LottieUtil";

    //默认分组
    private static final String GroupName = "LottieRemote";

    static {
        //创建Group
        TaskRunnerProviderProxy.initTaskGroup(GroupName, 5);
    }

    /**
     * 远程播放lottie动画
     *
     * @param url  远程地址
     * @param anim 动画控件
     */
    public static void loadLottieZipRemote(String url, LottieAnimationView anim) {
        String endName = ".zip";//zip格式的lottie动画需要解压处理
        // Only URLs ending in ".zip" are loaded; anything else returns with no callback and no
        // log. A null url throws here.
        if (!url.endsWith(endName)) {
            return;
        }
        // The group name and the URL, joined by "|", form one string that names both the
        // YKRunnable and the runTask call.
        final String key = GroupName + "|" + url;

        //切换到子线程执行网络请求
        YKRunnable task = new YKRunnable(key) {
            @Override
            public void run() {
                try {
                    //同步请求zip包
                    URL downUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) downUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    // Only a 200 response with no error stream is parsed; any other response ends
                    // the task silently.
                    if (connection.getErrorStream() == null && connection.getResponseCode() == 200) {
                        connection.getContentType();
                        InputStream inputStream = connection.getInputStream();
                        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                        // The zip is parsed asynchronously with a null cache key. The listener
                        // sets the result on the view and starts playback, and only then closes
                        // the zip stream, the input stream and the connection, because parsing
                        // reads from them until it finishes.
                        LottieCompositionFactory.fromZipStream(zipInputStream, null).addListener(new LottieListener<LottieComposition>() {
                            @Override
                            public void onResult(LottieComposition result) {
                                anim.setComposition(result);
                                anim.playAnimation();
                                try {
                                    zipInputStream.close();
                                    inputStream.close();
                                    connection.disconnect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network and I/O errors are logged only in debuggable builds, and the view is
                    // left as it was.
                    if (AppInfoProviderProxy.isDebuggable()) {
                        Log.e(LottieUtil.TAG, "getZipFromUrl " + e.toString());
                    }
                    e.printStackTrace();
                }
            }
        };
        //解析失败
        anim.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                result.printStackTrace();
                if (AppInfoProviderProxy.isDebuggable()) {
                    Log.e(LottieUtil.TAG, "onResult " + result.toString());
                }
            }
        });

        // 子线程请求网络
        TaskRunnerProviderProxy.runTask(GroupName, key, TaskType.RPC, Priority.HIGH, task);
    }

    /**
     * 本地播放lottie动画
     *
     * @param jsonFile    动画json文件
     * @param imagesDir   动画图片所在目录
     * @param lottieImage LottieAnimationView控件
     */
    public static void loadLottieLocal(File jsonFile, File imagesDir, LottieAnimationView lottieImage) {
        InputStream inputStream = null;
        // Returns without touching the view if the JSON file is missing or cannot be opened, or if
        // the image directory does not exist.
        if (jsonFile.exists()) {
            try {
                inputStream = new FileInputStream(jsonFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (inputStream == null || !imagesDir.exists()) {
            Log.e(TAG, "动画资源不存在");
            return;
        }

        final String imagesDirPath = imagesDir.getAbsolutePath();
        lottieImage.setRenderMode(RenderMode.HARDWARE);
        lottieImage.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                // Each image asset is decoded from the image directory plus the asset's file name;
                // a file that cannot be decoded gives a null bitmap.
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = true;
                opts.inDensity = 160;
                try {
                    bitmap = BitmapFactory.decodeFile(imagesDirPath + File.separator + asset.getFileName(), opts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        });
        // Parsing runs asynchronously, and the view gets its composition and starts playing only
        // inside this callback.
        LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                lottieImage.setComposition(composition);
                lottieImage.playAnimation();
            }
        });
    }

}
