/*
 * Shows a joystick guide overlay whose image is placed relative to the picker key position
 * published in RcCommon. When the view is created, the fragment puts its listener into the static
 * RcCommon.s_mPickerKeyPosListener slot. It then calls that listener once so the image snaps to
 * the current position, and later position updates arrive through the same slot. onDestroyView
 * empties the slot and drops the image reference. Tapping the wrapper view finishes the hosting
 * activity.
 */
package com.yunos.tvhelper.ui.rc.main.guide.joystick;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;

public class JoystickGuideFragment extends PageFragment {

    private View mGuideImgView;

    // ---------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The image view must be looked up before the listener is registered and invoked just
        // below, because the listener dereferences mGuideImgView.
        mGuideImgView = view().findViewById(R.id.rc_joystick_guide_img);

        RcCommon.s_mPickerKeyPosListener = mPickerKeyPosListener;
        // The immediate call applies the position that is already known. Without it, the image
        // would sit at its layout position until the next update.
        RcCommon.s_mPickerKeyPosListener.onRcPickerKeyPosUpdated();

        view().findViewById(R.id.rc_joystick_guide_wrapper).setOnClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static slot is cleared so that no later position update reaches this fragment after
        // its views are gone.
        RcCommon.s_mPickerKeyPosListener = null;
        mGuideImgView = null;
    }

    // ---------------------------------------------------------------------

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // Clicks that arrive after the view is torn down are ignored before activity() is
            // used.
            if (!stat().haveView())
                return;

            if (R.id.rc_joystick_guide_wrapper == v.getId()) {
                activity().finish();
            }
        }
    };

    // ---------------------------------------------------------------------

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_rc_joystick_guide, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.GAME_HANDLE_GUIDE;
    }

    // ---------------------------------------------------------------------

    // Moves the guide image next to the picker key's current position
    private RcCommon.IRcPickerKeyPosListener mPickerKeyPosListener = new RcCommon.IRcPickerKeyPosListener() {

        @Override
        public void onRcPickerKeyPosUpdated() {
            // A null position means none has been published yet, so the image keeps its existing
            // translation.
            if (null != RcCommon.s_mPickerKeyPos) {
                // For example, with a key x of 300 px and an offset_x dimension of 40 px,
                // translationX becomes 260, which shifts the image left of the key by the offset.
                // The y axis works the same way.
                mGuideImgView.setTranslationX(RcCommon.s_mPickerKeyPos.x - getResources()
                        .getDimensionPixelOffset(R.dimen.rc_joystick_guide_offset_x));
                mGuideImgView.setTranslationY(RcCommon.s_mPickerKeyPos.y - getResources()
                        .getDimensionPixelOffset(R.dimen.rc_joystick_guide_offset_y));

            }
        }
    };
}
