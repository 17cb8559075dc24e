/*
 * Lists the privacy permissions the app uses and sends each tap to a detail screen. onViewCreated
 * sets the title bar and looks up the storage, camera, location and audio rows from
 * fragment_privacy_list. It attaches one shared click listener to the storage, camera and audio
 * rows and hides the location row. The listener maps the clicked row id to an Android permission
 * constant and passes it to PrivacyDetailActivity.open.
 */
package com.yunos.tvhelper.ui.trunk.privacy;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyDetailActivity;

public class PrivacyListFragment extends PageFragment {
    public PrivacyListFragment() {

    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Row references are filled in onViewCreated and stay null until then.
     */
    private View storage;

    private View camera;

    private View location;

    private View record_audio;

    /**
     * Dispatches on view id. For example, a tap on the camera row passes
     * Manifest.permission.CAMERA to PrivacyDetailActivity.open together with the hosting activity.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.setting_privacy_permissions_storage == v.getId()) {
                PrivacyDetailActivity.open(activity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            } else if (R.id.setting_privacy_permissions_camera == v.getId()) {
                PrivacyDetailActivity.open(activity(), Manifest.permission.CAMERA);
            } else if (R.id.setting_privacy_permissions_location == v.getId()) {
                PrivacyDetailActivity.open(activity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            } else if (R.id.setting_privacy_permissions_record_audio == v.getId()) {
                PrivacyDetailActivity.open(activity(), Manifest.permission.RECORD_AUDIO);
            }

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).setElemAt(new TitleElem_back(),
                TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.setting_pref_privacy_permissions));

        storage = view().findViewById(R.id.setting_privacy_permissions_storage);
        storage.setOnClickListener(mOnclickListener);

        camera = view().findViewById(R.id.setting_privacy_permissions_camera);
        camera.setOnClickListener(mOnclickListener);

        location = view().findViewById(R.id.setting_privacy_permissions_location);
        // The location row is hidden and, unlike the other three, gets no click listener, so it
        // can neither be seen nor tapped.
        location.setVisibility(View.GONE);

        record_audio = view().findViewById(R.id.setting_privacy_permissions_record_audio);
        record_audio.setOnClickListener(mOnclickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inflates fragment_privacy_list into the page parent; every row id looked up in onViewCreated
     * must exist in it, or the calls made on the found views throw.
     */
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_privacy_list, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SETTING;
    }
}
