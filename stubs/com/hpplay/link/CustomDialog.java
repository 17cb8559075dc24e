/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.link.CustomDialog from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.link;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/** The SDK's dialog: a title, a content view and an OK button, at a given size. */
public class CustomDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;

        public Builder(Context ctx) {
            builder = new AlertDialog.Builder(ctx);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener l) {
            builder.setPositiveButton(textId, l);
            return this;
        }

        public Dialog create() {
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(width, height);
                    }
                }
            });
            return dialog;
        }
    }
}
