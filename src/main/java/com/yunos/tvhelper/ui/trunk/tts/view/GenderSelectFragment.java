/*
 * create stores the bind info in the fragment's arguments; onViewCreated sets up the title bar,
 * reads it back and wires both buttons to one click listener, which writes the chosen gender into
 * that same bind info object and opens RecordingActivity with it.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordingActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;

/**
 * Asks whose voice is recorded, a man's or a woman's, puts it into the bind info and goes on to
 * the recording page (which first asks for the microphone and storage permissions).
 */
public class GenderSelectFragment extends PageFragment {

    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    private static final String BIND_INFO = "bind_info";

    /**
     * Arguments survive the system recreating the fragment, so the bind info is carried there
     * rather than only in a field.
     */
    public static GenderSelectFragment create(TtsBindInfo bindInfo) {
        GenderSelectFragment fragment = new GenderSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BIND_INFO, bindInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TtsBindInfo mTtsBindInfo;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.gender_select_title));

        // Null when create was given null; the click handler then finishes the activity.
        mTtsBindInfo = (TtsBindInfo) getArguments().getSerializable(BIND_INFO);
        view.findViewById(R.id.gender_male).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.gender_female).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click delivered after the view is gone is ignored.
            if (!stat().haveView()) {
                return;
            }
            // Without bind info there is no TV to record for.
            if (null == mTtsBindInfo) {
                activity().finish();
                return;
            }
            // Any id other than gender_male counts as female; only the two buttons use this
            // listener. The value is written into the shared object, so a later click overwrites
            // it.
            mTtsBindInfo.gender = (R.id.gender_male == v.getId()) ? GENDER_MALE : GENDER_FEMALE;
            RecordingActivity.open(activity(), mTtsBindInfo);
        }
    };

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // Inflated straight into the container the base page supplies.
        inflater.inflate(R.layout.fragment_gender_select, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
