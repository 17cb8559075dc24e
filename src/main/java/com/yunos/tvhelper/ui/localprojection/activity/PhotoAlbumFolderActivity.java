/*
 * Hosts a PhotoFolderFragment for the single photo album passed in the launching intent.
 */
package com.yunos.tvhelper.ui.localprojection.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.localprojection.fragment.PhotoFolderFragment;
import com.yunos.tvhelper.ui.localprojection.photo.PhotoAlbum;

public class PhotoAlbumFolderActivity extends BaseActivity {

  /**
   * The album travels as a Serializable extra under "album", which onCreate reads back with
   * getSerializable.
   */
  public static void open(Context context, PhotoAlbum album) {
    Intent intent = new Intent(context, PhotoAlbumFolderActivity.class);
    intent.putExtra("album", album);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PhotoAlbum album = (PhotoAlbum) getIntent().getExtras().getSerializable("album");
    // The fragment is created for the album and installed as this activity's content.
    installFragment(PhotoFolderFragment.create(album).requestNowbar(null));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
