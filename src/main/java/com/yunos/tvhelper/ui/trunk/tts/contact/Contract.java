/*
 * Generic view and presenter pair: views can be shown or hidden, and a presenter binds one view of
 * type T, unbinds it and clears.
 */
package com.yunos.tvhelper.ui.trunk.tts.contact;

public interface Contract {

    interface View {
        void show();

        void hide();
    }

    interface UserActionsListener<T extends View> {
        void bindView(T view);

        void unbindView();

        void clear();
    }
}
