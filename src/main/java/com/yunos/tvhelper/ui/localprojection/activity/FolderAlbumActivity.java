/*
 * Starts and hosts the screen for one folder album: open puts the title and album id into the
 * intent, and onCreate reads them back to build the fragment it installs.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.localprojection.fragment.FolderAlbumFragment;

/**
 * 本地投屏
 */
public class FolderAlbumActivity extends BaseActivity {

    public static void open(BaseActivity act, String title, String albumId) {

        Intent it = new Intent(act, FolderAlbumActivity.class);
        // These extra keys must match the strings onCreate reads, or the fragment receives null.
        it.putExtra("albumName", title);
        it.putExtra("albumId", albumId);
        act.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FolderAlbumFragment fragment = FolderAlbumFragment.
                create(getIntent().getStringExtra("albumName"),getIntent().getStringExtra("albumId"));

        installFragment(fragment.requestNowbar(null));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
