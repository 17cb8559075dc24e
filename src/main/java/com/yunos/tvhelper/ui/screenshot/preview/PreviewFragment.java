/*
 * One preview page built in code. create stores the file path in the arguments, and onCreateView
 * decodes that file at half size into a PreviewImage. When the path is absent or the file cannot
 * be decoded, the page shows an empty image.
 */
package com.yunos.tvhelper.ui.screenshot.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the screenshot preview: the saved shot at "path", shown 16:9.
 */
public class PreviewFragment extends Fragment {

    public static PreviewFragment create(String path) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        PreviewImage image = new PreviewImage(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Full width with wrap-content height, so the image view's own measuring decides the
        // height.
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        String path = (getArguments() != null) ? getArguments().getString("path") : null;
        if (path != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // the shots are full TV frames; half size is plenty for a phone preview
            opts.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
            // decodeFile gives null for a missing or unreadable file; the image is then left
            // empty.
            if (bmp != null) {
                image.setImageBitmap(bmp);
            }
        }
        return image;
    }
}
