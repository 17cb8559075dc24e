/*
 * Accessors for the views of a dialog built on shared layouts, letting callers fill the title,
 * message, buttons and edit field directly.
 */
package com.youku.resource.widget;

import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A dialog built on the shared yk_dialog layouts: it hands out the views those layouts hold.
 */
public interface YKDialog {

    TextView getTitleView();

    TextView getMessageView();

    TextView getPositiveView();

    TextView getNegativeView();

    TextView getConfirmView();

    EditText getEditView();

    TextView getEditHintView();

    ViewStub getCustomizedViewStub();
}
