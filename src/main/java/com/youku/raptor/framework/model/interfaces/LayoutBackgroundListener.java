/*
 * Declares two callbacks that receive a view and its vlayout BaseLayoutHelper, one for bind and
 * one for unbind.
 */
package com.youku.raptor.framework.model.interfaces;

import android.view.View;

import com.alibaba.android.vlayout.layout.BaseLayoutHelper;

public interface LayoutBackgroundListener {
    void onBind(View view, BaseLayoutHelper helper);
    void onUnbind(View view, BaseLayoutHelper helper);
}
