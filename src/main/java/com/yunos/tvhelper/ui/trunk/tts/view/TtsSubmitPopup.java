/*
 * A popup that asks for a voice package name and submits a TTS training request. Every click goes
 * to one shared listener. Cancel dismisses the popup, and any other click runs checkPkgName. That
 * method shows a toast and stops if the name is invalid or longer than 16 characters. Otherwise
 * submitTrainTts builds an MtopTtsTrainReq from the bind info, case id, audio info and name, and
 * sends it through the mtop API with mTTsTrainListener. On success the listener opens
 * RecordCreateActivity with the same bind info, and on failure it dismisses the popup. The content
 * view must exist before any click, because checkPkgName reads mEditText.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.ut.device.UTDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordCreateActivity;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsTrainReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopTtsTrainResp;

public class TtsSubmitPopup extends PopupBase {
    /**
     * mCaseId, mAudioInfo and mTtsBindInfo come from the constructor and are copied into the
     * request. mEditText is set only in onContentViewCreated.
     */
    private String mCaseId;
    private String mAudioInfo;
    private EditText mEditText;
    private TtsBindInfo mTtsBindInfo;

    /**
     * Both buttons share this listener and are told apart by id. Any click that is not on
     * submit_cancel is treated as OK, and in practice that is submit_ok, the only other view it is
     * attached to.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.submit_cancel) {
                dismissIf();
            } else {
                checkPkgName();
            }
        }
    };


    /**
     * Success does not dismiss the popup itself; it only opens the next page. Failure logs the
     * error and dismisses without telling the user why.
     */
    private MtopPublic.IMtopListener<MtopTtsTrainResp> mTTsTrainListener = new MtopPublic.IMtopListener<MtopTtsTrainResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTtsTrainResp resp, MtopPublic.MtopDataSource dataSource) {
            LogEx.i("", "tts mTTsTrainListener success");

            changeToCreateTtsPage();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr error) {
            LogEx.i("", "tts mTTsTrainListener fail");

            dismissIf();
        }
    };

    private String testString = "[{\"id\":11,\"text\":\"暂不支持该功能。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_4af5421196b24c879881aec86b828fbd.wav?Expires=1582283440&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},{\"id\":12,\"text\":\"没有找到相关视频，为您推荐如下视频。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_f37fae20551449668540a23d2e4d8743.wav?Expires=1582283449&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":13,\"text\":\"小朋友，快让爸爸妈妈帮你打开这个节目吧。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_eeccd073e7e44c33b98dca604e9e5378.wav?Expires=1582283461&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":14,\"text\":\"这首儿童诗写了一个孩子一连串美妙的幻想。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_ecfa95f0d0db4c36b658665ee6a81e7f.wav?Expires=1582283470&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":15,\"text\":\"表达了儿童丰富的想象力以及对美的追求和向往。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_0a0be3a243f64bf3b571a80f4d4acaf7.wav?Expires=1582283480&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":16,\"text\":\"为您找到这些商品。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_825e2e1039c240ff9b2334addfd10574.wav?Expires=1582283489&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":17,\"text\":\"坐姿很好，请保持这个姿势。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_dd84975b10184cd18ecba1016091ae25.wav?Expires=1582283498&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":18,\"text\":\"抱歉，没有听清。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_b0d3f1a4f2e64c0b804e3bb8a3b9e558.wav?Expires=1582283530&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":19,\"text\":\"恭喜你获得新手勋章啦。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_d1480f25046445d19e90148ad87eb108.wav?Expires=1582283544&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":1,\"text\":\"小朋友你又获得一枚金币啦，明天来还有金币可以领哦。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_a92080d700cc479098c8438e79ff8edb.wav?Expires=1582283342&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":2,\"text\":\"再看七天英语，领取下一枚动物勋章。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_e15b6305a458406a9d0721aeab41d6cc.wav?Expires=1582283352&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":3,\"text\":\"我不明白，你可以通过你好电视再次唤醒我。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_b91e12fbb1b64d2eb792c6f711af056c.wav?Expires=1582283361&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":4,\"text\":\"找到这些应用，想打开哪一个？\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_d125ea337bdc4a239c515bcf90257f56.wav?Expires=1582283369&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":5,\"text\":\"儿童模式下没有找到相关内容呢\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_3a6030d701c1420daffdd556eff436fc.wav?Expires=1582283386&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":6,\"text\":\"我是你的语音小助手。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_d964beb1c11e4fabae84cbffd7910e76.wav?Expires=1582283394&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":7,\"text\":\"可以帮你搜索影片、操控电视，还可以陪你聊天解闷。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_2ca5c3b9f8f1406091b55459e507953b.wav?Expires=1582283404&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":8,\"text\":\"抱歉，我没有听懂，换一种说法再试试。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_0ad644ac121f4e7aae5406be430510f0.wav?Expires=1582283412&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":9,\"text\":\"未安装语音支持的购物相关应用。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_158b732c0c7345589a4abe6608932a45.wav?Expires=1582283421&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":20,\"text\":\"正在为您播放古风小妖。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_fdfab1b9a88240658c8ad81d00a027b9.wav?Expires=1582283555&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"},"
            + "{\"id\":10,\"text\":\"我还找到这些相似影片，你可以唤醒我并选择播放。\",\"url\":\"http://speech-files.example/temp/530428e2d2bc43bbac581de7e0d6a44e_057c71ece70a4ba9a0208bb94c8223dd.wav?Expires=1582283432&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE\"}]";

    /**
     * Only stores its arguments. No view work happens until the popup base builds the content
     * view.
     */
    public TtsSubmitPopup(TtsBindInfo ttsBindInfo, String caseId, String audioInfo) {
        mTtsBindInfo = ttsBindInfo;
        mCaseId = caseId;
        mAudioInfo = audioInfo;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, this LayoutInflater overload attaches the layout to the parent
        // and returns the parent, not the layout's own root view.
        return inflater.inflate(R.layout.tts_submit_layout, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        // Both ids get the same listener, whose onClick branches on the view id.
        contentView.findViewById(R.id.submit_cancel).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.submit_ok).setOnClickListener(mOnClickListener);
        mEditText = (EditText) contentView.findViewById(R.id.et_voice_package);
    }

    private void checkPkgName() {
        // The text is read at click time, so the current contents of the field are validated.
        String pkgName = mEditText.getText().toString();
        // A name that StrUtil.isValidStr rejects gets the "empty" message and no request is sent.
        if (!StrUtil.isValidStr(pkgName)) {
            Toast.makeText(caller(), caller().getString(R.string.input_package_name_empty), Toast.LENGTH_SHORT).show();
            return ;
        }

        // The limit counts Java chars, not bytes. A 16-character name passes and a 17-character
        // name is rejected, whether the characters are Latin or Chinese.
        if (pkgName.length() > 16) {
            Toast.makeText(caller(), caller().getString(R.string.input_package_name_too_long), Toast.LENGTH_SHORT).show();
            return ;
        }

        // This is reached only after both checks pass, so every request carries a name of 1 to 16
        // chars.
        submitTrainTts(pkgName);
    }

    private void submitTrainTts(String voiceName) {
        MtopTtsTrainReq req = new MtopTtsTrainReq();
        // The device and user identity fields are copied unchanged from the bind info given to the
        // constructor.
        req.utdid = mTtsBindInfo.utdid;
        req.uuid = mTtsBindInfo.uuid;
        req.userGender = mTtsBindInfo.gender;
        // If the bind info's vendor fails StrUtil.isValidStr, a fixed default vendor string is
        // sent instead.
        if (!StrUtil.isValidStr(mTtsBindInfo.vendor)) {
            req.vendor = "haier";
        } else {
            req.vendor = mTtsBindInfo.vendor;
        }
        req.caseId = mCaseId;
        req.audioInfos = mAudioInfo;
        req.voiceName = voiceName;
        // The phone field carries the device id returned by UTDevice.getUtdid for the application
        // context, not a value from the bind info.
        req.phone = UTDevice.getUtdid(LegoApp.ctx());
        // Every request sends the same fixed requestId "0".
        req.requestId = "0";
        // The response is parsed as MtopTtsTrainResp and delivered to mTTsTrainListener, which
        // decides between navigating and dismissing.
        SupportApiBu.api().mtop().sendReq(req, MtopTtsTrainResp.class, mTTsTrainListener);
    }

    private void changeToCreateTtsPage() {
        // Uses caller() as the context and passes the bind info on. The popup is not dismissed
        // here.
        RecordCreateActivity.open(caller(), mTtsBindInfo);
    }
}
