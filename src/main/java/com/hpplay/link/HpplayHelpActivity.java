/*
 * Shows a help screen with a back button and, about 50 ms after creation, opens the help URL from
 * UrlConfig in an outside app with an ACTION_VIEW intent. The URL is opened from a delayed Handler
 * message, so it runs after onCreate has finished setting the layout.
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

public class HpplayHelpActivity extends BaseActivity2 {

    private HpplayHelpActivity self;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hpplay_help_layout);
        self = this;
        // Posted rather than called directly, so the browser opens only after this activity has
        // finished its own setup.
        handler.sendEmptyMessageDelayed(msgOpenHelp, 50);

        findViewById(R.id.ali_help_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
    }

    private final int msgOpenHelp = 100;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgOpenHelp:
                    openUrl(self, UrlConfig.getHelpUrl());
                    break;
                default:
            }
        }
    };

    public void openUrl(Activity mActivity, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(i);
        } catch (Exception e) {
            // If no app can open the URL, or the launch fails for another reason, the user sees a
            // short toast instead of a crash.
            Toast.makeText(HpplayHelpActivity.this, R.string.open_ext_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }

}
