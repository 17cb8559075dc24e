/*
 * Renders a message button with a red dot. The dot is shown while unread push messages exist and
 * hidden otherwise. The button inflates its own layout, whose root serves as the ReddotContainer.
 * It registers a push listener for the lifetime of the view and refreshes the dot once straight
 * away. Clicking logs "msg" and opens the push message activity.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushMessageItemBase;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.view.ReddotContainer;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PushmsgActivity;

public class TitleElem_msg extends TitleElem_imgbtn
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is not used; the element's view comes from titleelem_msg. Passing
        // false leaves attaching to the fragment framework.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.titleelem_msg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setClickListener(mClickListener);
        PushApiBu.api().registerPushListener(mPushListener, null);
        // The listener is called by hand once, with a null tag, so the dot matches the current
        // unread state before any push event arrives.
        mPushListener.onRefreshPushMessage(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PushApiBu.api().unregisterPushListener(mPushListener, null);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            SupportApiBu.api().ut().ctrlClicked("msg");
            PushmsgActivity.open(activity());
        }
    };

    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onReceivePushMessage(PushMessageItemBase aPushMessageItem, PushPublic.PushmsgType aType, PushPublic.PushmsgClickSource aClickSource, Object aTag) {
            refreshMsgFlag();
        }

        @Override
        public void onRefreshPushMessage(Object aTag) {
            refreshMsgFlag();
        }

        // Both push callbacks funnel here, so any received or refreshed message recomputes the dot
        // from the overall unread state.
        private void refreshMsgFlag() {
            // The guard keeps view() from being used when the element has no view.
            if (!stat().haveView()) {
                return;
            }

            if (PushApiBu.api().isExistsUnReadPushMessages()) {
                // This requires the inflated root to be a ReddotContainer.
                view(ReddotContainer.class).showReddot();
            } else {
                view(ReddotContainer.class).hideReddot();
            }
        }
    };
}
