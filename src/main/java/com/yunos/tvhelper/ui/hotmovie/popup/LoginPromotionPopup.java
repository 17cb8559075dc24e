/*
 * Shows a promotion message in a popup with two key phrases colored red, and dismisses on an
 * acknowledge button. The message and both phrases come from string resources read through the
 * application context. The red ranges are found by searching the message for each phrase.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.hotmovie.R;

public class LoginPromotionPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.tv_loging_promotion, parent);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf();
        }
    };

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        View iknow = contentView.findViewById(R.id.tv_login_iknow);
        iknow.setOnClickListener(mClickListener);

        TextView msg = (TextView) contentView.findViewById(R.id.text_promotion_msg);
        String msgstring = LegoApp.ctx().getString(R.string.text_promotion_msg_1);
        String keyString1 = LegoApp.ctx().getString(R.string.text_promotion_key_1);
        String keyString2 = LegoApp.ctx().getString(R.string.text_promotion_key_2);
        // indexOf gives the first occurrence of each phrase. For example, the message "Open A then
        // B" with keys "A" and "B" gives 5 and 12, so the spans cover 5..6 and 12..13.
        int startIndex = msgstring.indexOf(keyString1);
        int endIndex = msgstring.indexOf(keyString2);

        SpannableStringBuilder builder = new SpannableStringBuilder(
                msgstring);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The second range needs its own span object, because setting the same span object again
        // on a Spannable moves it rather than adding another.
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a phrase from taking the
        // red color.
        builder.setSpan(redSpan, startIndex,
                startIndex + keyString1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(redSpan2, endIndex,
                endIndex + keyString2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setText(builder);
    }
}
