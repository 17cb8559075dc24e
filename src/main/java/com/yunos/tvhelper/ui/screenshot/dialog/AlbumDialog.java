/*
 * Shows a popup built from the album_dialog layout whose one wired button dismisses it. The
 * screenshot page shows it when no gallery app answers its intent.
 */
package com.yunos.tvhelper.ui.screenshot.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.screenshot.R;

public class AlbumDialog extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.album_dialog, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        contentView.findViewById(R.id.danmaku_forbid_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
               dismissIf();
            }
        });
    }
}
