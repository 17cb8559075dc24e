package com.yunos.tvhelper.start;

import android.app.Activity;
import android.app.Dialog;

import com.yunos.tvhelper.tvstandin.TvStandin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mtopserver.MtopStubServer;

/**
 * The start command (see README): starts the cloud and TV stand-ins on this machine, then the
 * program under Robolectric, and prints each screen it reaches with its views and texts.
 * Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void start() throws Exception {
        MtopStubServer cloud = MtopStubServer.start(0);
        System.setProperty("mtop.server.url", cloud.url());
        TvStandin tv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        tv.start();
        StartFlow flow = new StartFlow();
        try {
            Activity last = flow.run(new StartFlow.IScreenListener() {
                @Override
                public void onScreen(Activity activity) {
                    print("screen " + activity.getClass().getName(), activity.getWindow().getDecorView());
                }

                @Override
                public void onDialog(Dialog dialog) {
                    print("dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
                }
            });
            print("reached " + last.getClass().getName(), last.getWindow().getDecorView());
            System.out.println("texts the screen shows: " + StartFlow.texts(last.getWindow().getDecorView()));
        } finally {
            flow.finish();
            tv.stop();
            cloud.stop();
        }
    }

    private static void print(String title, android.view.View root) {
        StringBuilder sb = new StringBuilder();
        // The dump lists visible views only, one per line, indented by depth.
        StartFlow.dump(root, sb);
        System.out.println("==== " + title + "\n" + sb);
    }
}
