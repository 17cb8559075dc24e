/*
 * Lets a caller hear about a popup's dismissal and its parameters.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import com.yunos.tvhelper.ui.app.popup.PopupDef;

public interface IPopupListener {
    public void onDismiss(PopupDef.PopupDismissParam param);
}
