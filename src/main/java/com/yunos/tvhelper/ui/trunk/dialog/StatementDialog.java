/*
 * Dialog that inflates a caller-supplied layout and caches its standard child views (title,
 * message, yes/no and confirm buttons, edit field, hint and a customizable ViewStub) for callers
 * to configure. When the window or the yk_dialog_root view is missing, the constructor returns
 * before caching, so every getter returns null. On Lollipop and later, the window background
 * becomes transparent and the root view is clipped to a rounded outline of the radius_large
 * dimension.
 */
package com.yunos.tvhelper.ui.trunk.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.resource.R;
import com.youku.resource.utils.DimenUtils;
import com.youku.resource.widget.YKDialog;

public class StatementDialog extends Dialog implements YKDialog {
    private TextView titleView;
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;
    private TextView confirmView;
    private EditText editView;
    private TextView editHintView;
    private ViewStub customizedViewStub;

    public StatementDialog(@NonNull Context context, int layoutID) {
        super(context);
        setContentView(layoutID);
        // Layouts passed in must contain yk_dialog_root; otherwise no views are cached, and
        // callers such as DialogUtils that call methods on the getter results would fail.
        if (getWindow() == null || getWindow().findViewById(R.id.yk_dialog_root) == null) {
            return;
        }
        initView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The radius is in pixels. Clipping is only enabled when it is positive, so a zero
            // radius leaves square corners.
            final int radius = DimenUtils.getDimensionPixelSize(getContext(), R.dimen.radius_large);
            if (radius > 0) {
                getWindow().findViewById(R.id.yk_dialog_root).setClipToOutline(true);
            } else {
                getWindow().findViewById(R.id.yk_dialog_root).setClipToOutline(false);
            }
            getWindow().findViewById(R.id.yk_dialog_root).setOutlineProvider(new ViewOutlineProvider() {
                // transparent rounded outline matching the dialog root
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // Zero alpha means the outline casts no shadow and is used only for its
                    // rounded clip shape.
                    outline.setAlpha(0);
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    /**
     * Each lookup returns null when the layout has no view with that id, so the getters can return
     * null for layouts that lack some of these views.
     */
    private void initView() {
        titleView = (TextView) getWindow().findViewById(R.id.yk_dialog_title);
        messageView = (TextView) getWindow().findViewById(R.id.yk_dialog_message);
        positiveView = (TextView) getWindow().findViewById(R.id.yk_dialog_yes);
        negativeView = (TextView) getWindow().findViewById(R.id.yk_dialog_no);
        confirmView = (TextView) getWindow().findViewById(R.id.yk_dialog_confirm);
        editView = (EditText) getWindow().findViewById(R.id.yk_dialog_edit);
        editHintView = (TextView) getWindow().findViewById(R.id.yk_dialog_edit_hint);
        customizedViewStub = (ViewStub) getWindow().findViewById(R.id.yk_dialog_customized_view);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getPositiveView() {
        return positiveView;
    }

    public TextView getNegativeView() {
        return negativeView;
    }

    public TextView getConfirmView() {
        return confirmView;
    }

    public EditText getEditView() {
        return editView;
    }

    public TextView getEditHintView() {
        return editHintView;
    }

    /**
     * A ViewStub can be inflated only once; inflating it again after it has replaced itself throws
     * IllegalStateException.
     */
    public ViewStub getCustomizedViewStub() {
        return customizedViewStub;
    }
}
