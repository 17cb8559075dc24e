/*
 * Reads secret values by handing a bitmap decoded from an app asset to a native routine from the
 * pc_security library. The constructor decodes the asset once and keeps the bitmap. getValue
 * reuses that bitmap, decodes it again if it is missing or recycled, and passes it with the key to
 * nativeGetValue. deInit recycles the bitmap, so the next getValue decodes the asset anew.
 */
package com.yunos.tv.secretinfo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * 专门处理app秘钥数据的类，采用so存储
 */
public class SecretInfoManager {
    private static final String TAG = "SecretInfoManager";
    private Bitmap mBitmap;
    private String mFileName;
    private Context mContext;
    private AssetManager mAssetManager;

    static {
        // Runs once when the class loads, so the native method is bound before any instance
        // exists; if the library cannot be found, UnsatisfiedLinkError is thrown here rather than
        // at the first lookup.
        System.loadLibrary("pc_security");
    }

    public SecretInfoManager(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;

        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        // An empty name returns before anything is set, leaving both the asset manager and the
        // bitmap null.
        if (TextUtils.isEmpty(mFileName)) {
            Log.e(TAG, "file name is null or blank!");
            return;
        }
        mAssetManager = mContext.getAssets();
        mBitmap = getBitmap(mAssetManager, mFileName);
    }

    /**
     * 回收bitmap
     */
    public void deInit() {
        if (mBitmap != null && mBitmap.isRecycled() == false) {
            // Nulling the field after recycling makes getValue take its retry path on the next
            // call.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 读取对应key的值
     */
    public String getValue(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key is null or blank!");
            return null;
        }
        // 1.对于 Bitmap 是null操作
        if (mBitmap == null || mBitmap.isRecycled()) {
            Log.w(TAG, "Bitmap is null or Bimap isRecycled,retry");
            // Lazy retry: after deInit or a failed first decode, the asset is decoded again here.
            mBitmap = getBitmap(mAssetManager, mFileName);
        }
        // Null is returned only when the key is empty or the bitmap still cannot be decoded after
        // the retry.
        if (mBitmap != null && mBitmap.isRecycled() == false) {
            return nativeGetValue(key, mBitmap);
        }
        return null;
    }

    /**
     * 从asset 的fileName 文件中读取bitmap
     */
    private Bitmap getBitmap(AssetManager assetManager, String fileName) {
        Bitmap bitmap = null;
        InputStream inputstream = null;

        try {
            inputstream = assetManager.open(fileName);
            // decodeStream returns null without throwing when the data is not a decodable image;
            // that case reaches the null check below.
            bitmap = BitmapFactory.decodeStream(inputstream);
        } catch (IOException e) {
            Log.e(TAG, "get assets file error:", e);
        } finally {
            if (inputstream != null) {
                try {
                    // A failure while closing is ignored, because the decoded bitmap is already in
                    // hand.
                    inputstream.close();
                    inputstream = null;
                } catch (IOException ioe) {
                }
            }
        }
        // 2.对于从asset读取bitmap异常的操作
        if (bitmap == null) {
            Log.e(TAG, "cannot read bitmap from asset, fileName: " + fileName);
        }
        return bitmap;
    }

    private native String nativeGetValue(String key, Bitmap bitmap);
}
