/*
 * Shows a screen with a back button and, about 50 ms after creation, opens the game URL from
 * UrlConfig in an outside app through an ACTION_VIEW intent. The delay goes through a Handler
 * message, so the URL is opened after onCreate has returned and the layout is in place.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.hpplay.link.alisdk.R;

public class HpplayGameActivty extends BaseActivity2 {

    private HpplayGameActivty self;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hpplay_game_layout);
        self = this;
        handler.sendEmptyMessageDelayed(msgOpenGame, 50);

        findViewById(R.id.ali_game_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
    }

    /**
     * Only this code is handled by the Handler; any other message is ignored.
     */
    private final int msgOpenGame = 100;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgOpenGame:
                    openUrl(self, UrlConfig.getGameUrl());
                    break;
                default:
            }
        }
    };

    public void openUrl(Activity mActivity, String url) {
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(i);
        } catch (Exception e) {
            // Any launch failure, such as no app able to handle the URL, shows a short toast
            // instead of crashing.
            Toast.makeText(HpplayGameActivty.this, R.string.open_ext_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
