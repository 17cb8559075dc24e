/*
 * Shows the push messages held by ProcessThirdParty in a list under a title bar with back and
 * clear controls. When the list is empty the list view is hidden and a "no message" tip is shown
 * instead. The activity registers for change notifications in onCreate, re-reads the list when
 * notified, and unregisters in onDestroy. A tap opens app details or a presentation screen
 * depending on the message type, then marks the message read and reports that back to
 * ProcessThirdParty.
 */
package com.yunos.tvhelper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tvhelper.ProcessThirdParty;
import com.yunos.tvhelper.ProcessThirdParty.IPushMsgChange;
import com.yunos.tvhelper.PushMessageItem;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.activitys.PushMsgListView.IItemClickSingleTapConfirmed;
import com.yunos.tvhelper.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.videopush.PresentationActivity;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

import java.util.ArrayList;

public class PushMsgActivity extends TvhelperActivity {
    private LinearLayout mNoMsgTip;
    private PushMsgListView mListView;
    /**
     * The latest list from ProcessThirdParty; it is replaced on each change notification and used
     * to check tapped items.
     */
    private ArrayList<PushMessageItem> mPushMsgDatas;

    @Override
    protected String getActivityNameForUsertrack() {
        return "PushMsg";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.pushmsg_activity, new TvhelperContentCfg().requestTitleBar());

        mNoMsgTip = (LinearLayout)findViewById(R.id.pushmsgNoTip);
        mListView = (PushMsgListView)findViewById(R.id.pushmsgListView);

        titlebar().setTitle(this.getString(R.string.push_msg_title));
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, R.layout.titlebar_elem_clearpushmsg);
        ((TitlebarElem_back)titlebar().getLeftView()).setActivity(this);

        // init pushmessage data
        mPushMsgDatas = ProcessThirdParty.getInstance().getPushMsgs();
        // A null or empty list shows the tip and hides the list view.
        if (mPushMsgDatas != null && !mPushMsgDatas.isEmpty()) {
            mNoMsgTip.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mNoMsgTip.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        mListView.setItemClickCallback(mItemClickSingleTapConfirmed);
        // The list view gets the data even when it is hidden, including a null list.
        mListView.refreshData(mPushMsgDatas);
        ProcessThirdParty.getInstance().registerPushmsgChange(mPushMsgNotifyChange);
    }

    @Override
    protected void onDestroy() {
        ProcessThirdParty.getInstance().unregisterPushmsgChange(mPushMsgNotifyChange);
        super.onDestroy();
    }

    private IPushMsgChange mPushMsgNotifyChange = new IPushMsgChange() {
        @Override
        public void onPushMsgChange() {
            // When the new list is empty the view is only hidden and keeps its old data.
            mPushMsgDatas = ProcessThirdParty.getInstance().getPushMsgs();
            if (mPushMsgDatas != null && !mPushMsgDatas.isEmpty()) {
                mNoMsgTip.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // notify adapter change
                mListView.refreshData(mPushMsgDatas);
            } else {
                mNoMsgTip.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    };

    private IItemClickSingleTapConfirmed mItemClickSingleTapConfirmed = new IItemClickSingleTapConfirmed() {
        @Override
        public void onItemClick(PushMessageItem itemObj) {
            // Taps on items that are no longer in the current list, for example after a change
            // notification replaced it, are ignored.
            if (itemObj != null && mPushMsgDatas != null && mPushMsgDatas.contains(itemObj)) {
                String type = itemObj.mType;
                // Types are matched case-insensitively. A message of any other type opens nothing
                // but is still marked read below.
                if (type.equalsIgnoreCase("app") || type.equalsIgnoreCase("game")) {
                    String uniqIdentity = itemObj.mAppCode;
                    if (!TextUtils.isEmpty(uniqIdentity)) {
                        // Opens app details only when the message carries a non-empty app code.
                        AppDetailActivity.open(PushMsgActivity.this, uniqIdentity, true);
                    }
                } else if (type.equalsIgnoreCase("movie")) {
                    Intent intent = new Intent(PushMsgActivity.this, PresentationActivity.class);
                    // The type is always passed, and the url extra is added only when it is
                    // non-empty.
                    intent.putExtra("selectType", type);
                    String sUrl = itemObj.mAppUrl;
                    if (!TextUtils.isEmpty(sUrl)) {
                        intent.putExtra("url", sUrl);
                    }
                    startActivity(intent);
                }

                // change readFlag to readedStyle
                if (!itemObj.mbReadFlag) {
                    // Each message is marked read only once. The list is redrawn, and its extra
                    // JSON is handed to ProcessThirdParty to store as read.
                    itemObj.mbReadFlag = true;
                    mListView.refreshData(mPushMsgDatas);
                    // notify store readed msg data
                    ProcessThirdParty.getInstance().setReadMsgData(itemObj.mJsonExts);
                }
            }
        }
    };
}
