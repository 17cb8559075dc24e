/*
 * Opens a preview screen for an image: open packs a position and album id into a Bundle, and
 * onCreate unpacks them to build the fragment, which it keeps for getFragment.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class ImagePreviewActivity extends BaseActivity {
    private ImagePreviewFragment fragment;

    public ImagePreviewActivity() {
    }

    public static void open(Context ctx, int pos, String albumId) {
        Intent it = new Intent(ctx, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("albumId", albumId);
        bundle.putInt("pos",pos );
        it.putExtras(bundle);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the extras set by open; if "pos" is missing, getInt returns 0 and the preview
        // starts at the first position.
        fragment = ImagePreviewFragment.create(getIntent().getExtras().getInt("pos"),getIntent().getExtras().getString("albumId"));
        installFragment(fragment);

    }
    /**
     * Returns null until onCreate has run.
     */
    public ImagePreviewFragment getFragment(){
        return fragment;
    }
}
