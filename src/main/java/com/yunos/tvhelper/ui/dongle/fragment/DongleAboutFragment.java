/*
 * Shows read-only device details (SN, UUID, MAC, IP, firmware) parsed from the "systemInfo" JSON
 * string passed in the arguments. Three taps within one second on the SN row start remote
 * diagnosis through RcUtil, and on the UUID row start network diagnosis through the RCS setting
 * API, each with a toast first. Instances are built with create(), which attaches the arguments
 * bundle read later in onActivityCreated.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.rcs.api.RcsApiBu;
import com.yunos.tvhelper.ui.dongle.utils.RcUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 */
public class DongleAboutFragment extends PageFragment {
    /**
     * Arguments should carry systemInfo as a JSON string; with no arguments at all the text views
     * keep their layout defaults.
     */
    public static DongleAboutFragment create(Bundle arguments) {
        DongleAboutFragment instance = new DongleAboutFragment();
        instance.setArguments(arguments);
        return instance;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    static final String TAG = "DongleAboutFragment";
    private TextView snTV;
    private TextView uuidTV;
    private TextView macTV;
    private TextView ipTV;
    private TextView firmwareTV;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_dongle_about, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_about_title));
        snTV = (TextView) view().findViewById(R.id.tv_about_sn);
        uuidTV = (TextView) view().findViewById(R.id.tv_about_uuid);
        macTV = (TextView) view().findViewById(R.id.tv_about_mac);
        ipTV = (TextView) view().findViewById(R.id.tv_about_ip);
        firmwareTV = (TextView) view().findViewById(R.id.tv_about_firmware);

        view().findViewById(R.id.dongle_sn_ll).setOnClickListener(new View.OnClickListener() {
            // 连续点3次，1s内有效; 进行远程诊断
            long[] mClickHints = new long[3];

            @Override
            public void onClick(View v) {
                // Keeps the last three click times: shift left, append now, then fire when the
                // oldest is within 1000 ms. E.g. clicks at 5000, 5400 and 5900 leave 5000 in slot
                // 0, and 5900-5000=900 triggers; a fourth click at 6100 compares with 5400 and
                // fires again. Slots start at zero, so the first two clicks cannot match a recent
                // time.
                System.arraycopy(mClickHints, 1, mClickHints, 0, mClickHints.length - 1);
                mClickHints[mClickHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mClickHints[0] <= 1000) {
                    Toast.makeText(getActivity(), R.string.dongle_remote_diagnosis_tips, Toast.LENGTH_SHORT).show();
                    RcUtil.getInst().remoteDiagnosis();
                }
            }
        });

        view().findViewById(R.id.dongle_uuid_ll).setOnClickListener(new View.OnClickListener() {
            // 连续点3次，1s内有效; 网络诊断
            long[] mClickHints = new long[3];

            @Override
            public void onClick(View v) {
                // Same three-click, one-second window as the SN row, but it triggers network
                // diagnosis.
                System.arraycopy(mClickHints, 1, mClickHints, 0, mClickHints.length - 1);
                mClickHints[mClickHints.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mClickHints[0] <= 1000) {
                    Toast.makeText(getActivity(), R.string.dongle_net_diagnosis_tips, Toast.LENGTH_SHORT).show();
                    RcsApiBu.api().setting().netDiagnosis();
                }
            }
        });
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // No UtPage is given for this page.
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parsing runs here, after onViewCreated has bound the text views it fills.
        if (getArguments() != null) {
            String remoteSysInfo = getArguments().getString("systemInfo");
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(remoteSysInfo);
                // optString yields an empty string for a missing key, so absent fields show blank
                // instead of failing.
                snTV.setText(jsonObj.optString("sn"));
                macTV.setText(jsonObj.optString("mac"));
                ipTV.setText(jsonObj.optString("ip"));
                firmwareTV.setText(jsonObj.optString("firmware"));
                String uuid = jsonObj.optString("uuid");
                // Only the first 16 characters of the UUID are shown; e.g. a 32-character value is
                // cut to its first 16, while shorter or empty values pass unchanged.
                if (!TextUtils.isEmpty(uuid) && uuid.length() > 16)
                    uuid = uuid.substring(0, 16);
                uuidTV.setText(uuid);
            } catch (JSONException e) {
                // Malformed JSON fails in the constructor before any setText, so it is only
                // printed and every field keeps its layout default.
                e.printStackTrace();
            }
        }
    }
}
