/*
 * Shows the list of voice records for one bound device and keeps training progress current. On
 * every resume it queries the server and shows either the empty container or the list container.
 * The list goes to an adapter with two row kinds, chosen by status. While records with status "1"
 * are present, a runnable on the app handler polls their progress every 5000 ms. Responses are
 * cached per id in a map, which the adapter reads through IRecorderListener. A long press reveals
 * a row's delete button, and the row is removed once the server confirms the delete.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.ut.device.UTDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.GenderSelectActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsRecordInfo;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopRecordQueryReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopRecordQueryResp;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsDeleteReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsDeleteResp;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsTrainProgressReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsTrainProgressResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RecordCreateFragment extends PageFragment {

    /**
     * Key under which create() stores the bind info in the arguments bundle and onViewCreated
     * reads it back.
     */
    private static final String BIND_INFO = "bind_info";

    /**
     * Handles the record query. A null response, a null result or a zero-length array shows the
     * empty view; otherwise the list view is shown and filled. The views it touches are found in
     * onViewCreated, and the query is sent from onResume, so they are set when it runs.
     */
    private MtopPublic.IMtopListener<MtopRecordQueryResp> mRecordQueryListener = new MtopPublic.IMtopListener<MtopRecordQueryResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopRecordQueryResp resp, MtopPublic.MtopDataSource dataSrc) {
            if (resp == null || resp.result == null || resp.result.length == 0) {
                mRecordEmptyView.setVisibility(View.VISIBLE);
                mRecordHaveView.setVisibility(View.GONE);
            } else {
                mRecordHaveView.setVisibility(View.VISIBLE);
                mRecordEmptyView.setVisibility(View.GONE);
                showRecordList(resp.result);
            }

        }

        // A failed request is treated like an empty result, so the page never stays in a
        // half-loaded state.
        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr ret) {
            LogEx.i("", "onMtopFailed " + ret.toString());
            mRecordEmptyView.setVisibility(View.VISIBLE);
            mRecordHaveView.setVisibility(View.GONE);
        }

    };

    private RecyclerView mRecyclerView;

    private RecordAdapter mRecordAdapter;

    /**
     * Read from the arguments in onViewCreated. When it is null, refreshTtsList sends nothing and
     * the page keeps its initial layout.
     */
    private TtsBindInfo mTtsBindInfo;

    /**
     * The bind info travels as a Serializable argument, so it comes back with the fragment's
     * arguments rather than through a field set by the caller.
     */
    public static RecordCreateFragment create(TtsBindInfo ttsInfo) {
        RecordCreateFragment frag = new RecordCreateFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BIND_INFO, ttsInfo);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.record_create_layout, parent, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
                .setElemAt(
                        new TitleElem_title(),
                        TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(
                        new TitleElem_back(),
                        TitlebarDef.TitlebarRoomId.LEFT_1);

        String title = getString(R.string.tts_list);
        TitleElem_title elemTitle = titlebar().center(TitleElem_title.class);
        elemTitle.setTitle(title);

        mRecyclerView = view.findViewById(R.id.tts_list);
        // Both create buttons share one listener, which opens gender selection with the same bind
        // info.
        view.findViewById(R.id.tv_create_tts).setOnClickListener(mOnclickListener);
        view.findViewById(R.id.tv_create_tts_n).setOnClickListener(mOnclickListener);
        mTtsBindInfo = (TtsBindInfo) getArguments().getSerializable(BIND_INFO);

        mRecordEmptyView = view.findViewById(R.id.record_empty);
        mRecordHaveView = view.findViewById(R.id.record_have);

    }

    /**
     * Sibling containers; after each completed query exactly one of them is visible.
     */
    private View mRecordEmptyView;
    private View mRecordHaveView;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the creation flow reloads the list.
        refreshTtsList();

    }

    /**
     * Builds the query from the bind info. utdid and uuid are copied only when StrUtil treats them
     * as valid, and are otherwise left at the request's defaults. The phone field carries this
     * device's own UTDID. Results arrive in mRecordQueryListener.
     */
    private void refreshTtsList() {
        if (mTtsBindInfo == null) {
            return;
        }
        MtopRecordQueryReq recordQueryReq = new MtopRecordQueryReq();
        if (StrUtil.isValidStr(mTtsBindInfo.utdid)) {
            recordQueryReq.utdid = mTtsBindInfo.utdid;
        }
        if (StrUtil.isValidStr(mTtsBindInfo.uuid)) {
            recordQueryReq.uuid = mTtsBindInfo.uuid;
        }
        recordQueryReq.phone = UTDevice.getUtdid(LegoApp.ctx());

        SupportApiBu.api().mtop().sendReq(recordQueryReq,
                MtopRecordQueryResp.class,
                mRecordQueryListener
        );

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending progress and query requests tied to these listeners, and removes the
        // polling runnable, so no callback touches the destroyed views.
        SupportApiBu.api().mtop().cancelReqIf(mTrainProgressListener);
        SupportApiBu.api().mtop().cancelReqIf(mRecordQueryListener);
        LegoApp.handler().removeCallbacks(mTrainRunnable);

    }


    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    /**
     * Creates a fresh adapter for each result array, then restarts progress polling for that same
     * array.
     */
    private void showRecordList(TtsRecordInfo[] list) {
        mRecordAdapter = new RecordAdapter(list, mRecorderListener);
        mRecyclerView.setAdapter(mRecordAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration
                .setDrawable(getContext()
                        .getResources().getDrawable(R.drawable.divider_default));

        mRecyclerView.addItemDecoration(decoration);

        mRecyclerView.setLayoutManager(layoutManager);
        fetchTrainProgress(list);


    }

    /**
     * Removes any pending runnable before replacing it, so only one polling loop runs. The new one
     * is posted at once rather than after the 5000 ms delay.
     */
    private void fetchTrainProgress(TtsRecordInfo[] list) {
        LegoApp.handler().removeCallbacks(mTrainRunnable);
        mTrainRunnable = new TrainRunnable(list);
        LegoApp.handler().post(mTrainRunnable);
    }

    /**
     * Lets the adapter read cached progress by record id without holding the map itself.
     */
    public interface IRecorderListener {
        MtopTtsTrainProgressResp getTrainProgressInfo(String id);
    }

    //训练速度进度
    public class TrainRunnable implements Runnable {

        /**
         * Snapshot of one query result. Progress responses do not change the statuses in it; it is
         * replaced only when fetchTrainProgress installs a new runnable.
         */
        TtsRecordInfo[] mList;

        public TrainRunnable(TtsRecordInfo[] list) {
            mList = list;
        }

        /**
         * Sends one progress request for every item whose status equals "1", ignoring case. It
         * reposts itself after 5000 ms if at least one request was sent. Example: three items, two
         * with status "1", give two requests every 5 s until the view is destroyed or a new list
         * replaces the runnable.
         */
        @Override
        public void run() {
            if (mList == null || mList.length == 0)
                return;
            boolean needRefresh = false;
            for (TtsRecordInfo item : mList) {
                if (item.status.equalsIgnoreCase("1")) {
                    MtopTtsTrainProgressReq progressReq = new MtopTtsTrainProgressReq();
                    progressReq.id = item.id;
                    // The id is attached to the request so the response callback can recover which
                    // record it belongs to through _getAttAt(0).
                    progressReq._setAtt(item.id);
                    SupportApiBu.api().mtop().sendReq(progressReq,
                            MtopTtsTrainProgressResp.class,
                            mTrainProgressListener
                    );
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                // Reposts through the field, which fetchTrainProgress has set to this instance.
                LegoApp.handler().postDelayed(mTrainRunnable, 5000);

            }

        }
    }

    private TrainRunnable mTrainRunnable;

    /**
     * Returns null until the first progress response for that id arrives.
     */
    private IRecorderListener mRecorderListener = new IRecorderListener() {
        @Override
        public MtopTtsTrainProgressResp getTrainProgressInfo(String id) {
            return mTrainProgressMap.get(id);
        }
    };
    /**
     * Latest progress response per record id. Each poll overwrites the entry, and nothing removes
     * entries.
     */
    private HashMap<String, MtopTtsTrainProgressResp> mTrainProgressMap = new HashMap<>();

    /**
     * Each successful response replaces the cached entry and rebinds every row. A failure only
     * logs, so the previously shown progress stays.
     */
    private MtopPublic.IMtopListener<MtopTtsTrainProgressResp> mTrainProgressListener = new MtopPublic.IMtopListener<MtopTtsTrainProgressResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTtsTrainProgressResp resp, MtopPublic.MtopDataSource dataSrc) {

            LogEx.i("", "cdw train id percent:" + resp.percent + " remaining:" + resp.remaining);

            String id = (String) req._getAttAt(0);
            mTrainProgressMap.put(id, resp);
            // Rebinding every row also sets any revealed delete button back to INVISIBLE, because
            // onBindViewHolder hides it.
            mRecordAdapter.notifyDataSetChanged();


        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr ret) {
            LogEx.i("", "cdw train id failed");

        }

    };

    /**
     * The ordinals serve as RecyclerView view-type ints: RECORDING is 0 and RECORDED is 1.
     */
    public enum VIEWTYPE {
        RECORDING, RECORDED
    }

    public class RecordingViewHolder extends RecyclerView.ViewHolder {

        public TextView mName;

        public TextView mBtn;

        public TextView mPercent;

        public AppCompatSeekBar mSeekbar;
        public TextView mLeftTrainInfo;

        /**
         * Consumes every touch, so the seek bar only shows progress and cannot be dragged.
         */
        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };

        public RecordingViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mBtn = itemView.findViewById(R.id.btn_delete);

            mPercent = itemView.findViewById(R.id.tv_record_precent);
            mSeekbar = itemView.findViewById(R.id.recording_seekbar);
            mSeekbar.setOnTouchListener(mOnTouchListener);
            mLeftTrainInfo = itemView.findViewById(R.id.tv_record_left_time);

        }

    }

    public class RecordedViewHolder extends RecyclerView.ViewHolder {

        public TextView mName;

        public TextView mBtn;

        public TextView mFinishTime;

        public RecordedViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mBtn = itemView.findViewById(R.id.btn_delete);
            mFinishTime = itemView.findViewById(R.id.tv_record_finish_time);
        }

    }

    /**
     * Keeps its own ArrayList copy of the result array. Rows can then be removed after a delete
     * without changing the array the polling runnable holds.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TtsRecordInfo> mRecordsList;
        private IRecorderListener mRecorderListener;

        public RecordAdapter(TtsRecordInfo[] list, IRecorderListener listener) {
            mRecordsList = new ArrayList<>(Arrays.asList(list));
            mRecorderListener = listener;

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // An unknown view type falls back to the recorded layout.
            if (viewType == VIEWTYPE.RECORDING.ordinal()) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tts_recording_item, parent, false);
                holder = new RecordingViewHolder(view);
            } else if (viewType == VIEWTYPE.RECORDED.ordinal()) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tts_recorded_item, parent, false);
                holder = new RecordedViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tts_recorded_item, parent, false);
                holder = new RecordedViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Both row kinds bind the name and delete button the same way. The record is stored as
            // the button's tag for the click handler, and the button starts INVISIBLE until a long
            // press reveals it.
            TtsRecordInfo TtsRecordInfo = mRecordsList.get(position);

            if (holder instanceof RecordedViewHolder) {

                RecordedViewHolder recordedViewHolder = (RecordedViewHolder) holder;
                recordedViewHolder.mName.setText(TtsRecordInfo.voiceName);
                recordedViewHolder.mBtn.setTag(TtsRecordInfo);
                recordedViewHolder.mBtn.setOnClickListener(mDeleteClickListener);
                recordedViewHolder.itemView.setOnLongClickListener(mLongClickListener);
                recordedViewHolder.mBtn.setVisibility(View.INVISIBLE);
                recordedViewHolder.mFinishTime.setText(TtsRecordInfo.finishTime);

            } else if (holder instanceof RecordingViewHolder) {

                RecordingViewHolder recordingViewHolder = (RecordingViewHolder) holder;
                recordingViewHolder.mName.setText(TtsRecordInfo.voiceName);
                recordingViewHolder.mBtn.setTag(TtsRecordInfo);
                recordingViewHolder.mBtn.setOnClickListener(mDeleteClickListener);
                recordingViewHolder.itemView.setOnLongClickListener(mLongClickListener);
                recordingViewHolder.mBtn.setVisibility(View.INVISIBLE);
                // The progress fields are filled only once a cached response exists. Before that,
                // a recycled recording row keeps what its layout or a previous binding left.
                if (mRecorderListener != null && mRecorderListener.getTrainProgressInfo(TtsRecordInfo.id) != null) {
                    MtopTtsTrainProgressResp trainInfo = mRecorderListener.getTrainProgressInfo(TtsRecordInfo.id);
                    recordingViewHolder.mPercent.setText(trainInfo.percent + "%");
                    recordingViewHolder.mSeekbar.setProgress(trainInfo.percent);
                    String timeInfo;
                    // Values above 60 are divided by 60 and given a minute suffix; the rest keep a
                    // seconds suffix. Exactly 60 therefore shows as 60 seconds.
                    if (trainInfo.remaining > 60) {
                        timeInfo = trainInfo.remaining / 60 + "分钟";
                    } else {
                        timeInfo = trainInfo.remaining + "秒";
                    }
                    // The chosen text fills the placeholder of the record_progress_info format
                    // resource.
                    timeInfo = String.format(getString(R.string.record_progress_info), timeInfo);
                    recordingViewHolder.mLeftTrainInfo.setText(timeInfo);
                }

            }

        }


        @Override
        public int getItemViewType(int position) {

            TtsRecordInfo appInfoEx = mRecordsList.get(position);
            // Status "1" marks a record still training. "2" and any other value render as a
            // finished record.
            if (appInfoEx.status.equalsIgnoreCase("1")) {
                return VIEWTYPE.RECORDING.ordinal();
            } else if (appInfoEx.status.equalsIgnoreCase("2")) {
                return VIEWTYPE.RECORDED.ordinal();
            }
            return VIEWTYPE.RECORDED.ordinal();
        }

        @Override
        public int getItemCount() {
            if (mRecordsList == null) {
                return 0;
            }
            return mRecordsList.size();
        }


        /**
         * Deletion starts only from this button. The row leaves the list later, when
         * mDeleteListener gets a confirmation.
         */
        private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TtsRecordInfo ttsRecordInfo = (TtsRecordInfo) v.getTag();
                deleteRecordTts(ttsRecordInfo);

            }
        };

        /**
         * Called after the server confirms a delete. It finds the record with indexOf, so matching
         * follows TtsRecordInfo's equals. It then removes the record, calls deleteRecordTts for it
         * and rebinds all rows.
         */
        public void deleteTts(TtsRecordInfo ttsRecordInfo) {
            int index = mRecordsList.indexOf(ttsRecordInfo);
            // already removed from the list
            if (index < 0) {
                return;
            }
            mRecordsList.remove(index);
            deleteRecordTts(ttsRecordInfo);
            notifyDataSetChanged();
        }

    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GenderSelectActivity.open(getActivity(), mTtsBindInfo);
        }
    };

    /**
     * Reveals the pressed row's delete button. Returning true consumes the long press.
     */
    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            View delete = v.findViewById(R.id.btn_delete);

            if (delete.getVisibility() != View.VISIBLE) {
                delete.setVisibility(View.VISIBLE);
            }


            return true;

        }
    };


    /**
     * Sends a delete request for the record's id and attaches the record itself, so
     * mDeleteListener can find the row. A null record is ignored.
     */
    public void deleteRecordTts(TtsRecordInfo ttsRecordInfo) {
        if (null == ttsRecordInfo) {
            return;
        }

        MtopTtsDeleteReq req = new MtopTtsDeleteReq();
        req.id = ttsRecordInfo.id;
        req._setAtt(ttsRecordInfo);

        SupportApiBu.api().mtop().sendReq(req,
                MtopTtsDeleteResp.class,
                mDeleteListener
        );

    }

    public void deleteTtsFromList(TtsRecordInfo info) {
        // Relies on showRecordList having run, since mRecordAdapter is created there.
        mRecordAdapter.deleteTts(info);
    }

    /**
     * Only a success whose result flag is true removes the row. A false flag or a failed request
     * just logs, and the row stays.
     */
    private MtopPublic.IMtopListener<MtopTtsDeleteResp> mDeleteListener = new MtopPublic.IMtopListener<MtopTtsDeleteResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTtsDeleteResp resp, MtopPublic.MtopDataSource dataSrc) {
            LogEx.i("", "mDeleteListener success :" + resp.result);
            if (resp.result) {
                TtsRecordInfo info = (TtsRecordInfo) req._getAttAt(0);
                deleteTtsFromList(info);
            } else {
                LogEx.i("", "mDeleteListener delete fail :" + resp.result);
            }

        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr ret) {
            LogEx.i("", "mDeleteListener fail");

        }
    };
}
