/*
 * Runs the multi-step dongle pairing flow inside one page, showing each step as a child fragment
 * in the content container. onActivityCreated builds the pair controller, fills the
 * state-to-fragment map and opens the first step. Child pages switch steps by calling moveToState,
 * which either resets the child back stack or stacks the new page on top. Whichever new page
 * implements the controller callback becomes the controller's callback. onBackPressed asks the top
 * child page first, then may jump back to the Wi-Fi step or pop one stacked page.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPageNavigator;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairStateManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.PairControllerFactory;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DonglePairFragment extends PageFragment implements
        IPairStateManager {

    private static final String TAG = "DonglePairFragment";

    /**
     * Filled only in onActivityCreated, so a moveToState call made before then finds no class and
     * just logs a warning.
     */
    private Map<State, Class<? extends DongleBaseFragment>> state2ui = new HashMap<>();

    public static DonglePairFragment create() {
        return new DonglePairFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup vgContent) {
        inflater.inflate(R.layout.fragment_dongle_pair, vgContent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titlebar
        TitleElem_title elemTitle = new TitleElem_title();
        elemTitle.setTitle(getString(R.string.dongle_add_device));
        titlebar().setElemAt(elemTitle, TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
    }

    /**
     * Null until onActivityCreated, so getController returns null before then; onDestroy disposes
     * it.
     */
    private IPairController controller;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before the first moveToState below, because moveToState passes the new page
        // to controller.setCallback.
        controller = PairControllerFactory.createController(getContext());

        state2ui.put(IPairStateManager.State.ap_setting, DonglePairAPSettingFragment.class);
        state2ui.put(IPairStateManager.State.wifi_setting, DonglePairWiFiSettingFragment.class);
        state2ui.put(State.bluetooth_setting, DonglePairBluetoothSettingFragment.class);
        state2ui.put(IPairStateManager.State.compatible_mode, DongleCompatibleModeFragment.class);
        state2ui.put(State.scan_device_with_wifi, DongleWifiDeviceListFragment.class);
        state2ui.put(IPairStateManager.State.ble_pair, DongleBLEPairFragment.class);
        state2ui.put(IPairStateManager.State.wifi_pair, DongleWifiPairFragment.class);

        // A device that supports BLE but has Bluetooth off starts on the Bluetooth step and
        // records an event. Every other case, including no BLE support, starts on Wi-Fi setting.
        if (BtUtils.isSupportBLE(getActivity()) && !BtUtils.isBtOpen()) {
            DongleUT.commitPairEV("dongle_pair_bt_open");
            moveToState(IPairStateManager.State.bluetooth_setting, null, Action.replaceLayout());
        } else {
            moveToState(IPairStateManager.State.wifi_setting, null, Action.replaceLayout());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != controller) {
            controller.dispose();
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public IPairController getController() {
        return controller;
    }

    @Override
    public void showWifiDisconnectView(boolean show) {
        // Uses GONE rather than INVISIBLE so the hidden view takes no layout space; a layout
        // without this view is left alone.
        View view = view().findViewById(R.id.wifi_disconnect_layout);
        if (null != view) {
            view.setVisibility(show ? View.VISIBLE: View.GONE);
        }
    }

    @Override
    public void moveToState(@NonNull State state, Bundle fragArg, Action action) {
        Class<? extends DongleBaseFragment> cls = state2ui.get(state);
        if (null == cls) {
            LogEx.w(TAG, "Cannot move to state ->" + state);
            return;
        }

        try {
            // newInstance needs a public no-argument constructor; if it fails, the catch blocks
            // below fall through to the final warning.
            BaseFragment frag = cls.newInstance();

            if (null != fragArg) {
                frag.setArguments(fragArg);
            }

            FragmentManager fm = getChildFragmentManager();
            // no action or option 1: clear the back stack and replace the content
            if (null == action || action.option == IPairStateManager.Action.OPTION_REPLACE) {
                if (fm.getBackStackEntryCount() > 0) {
                    // A null name with INCLUSIVE pops every entry, so the replaced page becomes
                    // the only content and a later back press finds no entries to pop.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fm.beginTransaction().replace(R.id.dongle_pair_content, frag).commitAllowingStateLoss();
            } else {
                // The new page is added over the current one and named by its class's simple name,
                // so back pops it and shows the page underneath again.
                fm.beginTransaction().add(R.id.dongle_pair_content, frag).
                        addToBackStack(frag.getClass().getSimpleName()).
                        commitAllowingStateLoss();
            }
            // Only the newest page that implements the callback receives controller events; a page
            // that does not keep the previous callback registered.
            if (frag instanceof IPairController.Callback) {
                controller.setCallback((IPairController.Callback)frag);
            }
            // Returning here skips the failure warning that only the exception paths reach.
            return;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        LogEx.w(TAG, "Cannot move to state ->" + state);
    }

    @Override
    public boolean onBackPressed() {
        boolean isRemovePop = false;

        // While the disconnect view is visible, back returns false at once, without asking child
        // pages or popping.
        View view = view().findViewById(R.id.wifi_disconnect_layout);
        if (null != view && view.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "onBackPressed wifi_disconnect_layout show");
            return isRemovePop;
        }

        FragmentManager fm = getChildFragmentManager();
        // Read before any child handler runs, so the pop decision below uses the count at entry.
        int entryCount = fm.getBackStackEntryCount();

        List<Fragment> fragments = fm.getFragments();
        if (null == fragments || fragments.isEmpty()) {
            Log.i(TAG, "onBackPressed fragments empty");
            return isRemovePop;
        }

        // The last entry of getFragments is treated as the page on top.
        Fragment f = fragments.get(fragments.size() - 1);
        boolean handled = false;
        if (f instanceof IPageNavigator) {
            IPageNavigator navigator = (IPageNavigator)f;
            if (navigator.onBackPressed()) {
                Log.i(TAG, "onBackPressed child onBackPressed : " + f);
                return true;
            }
            // Asked only when the child did not consume the press itself.
            handled = navigator.backToWifiInputPage();
        }

        if (handled) {
            String fName = f.getClass().getSimpleName();
            Class<?> cls = state2ui.get(State.wifi_setting);
            // For example, if the top page is the BLE pair page and it asks to go back, Wi-Fi
            // setting replaces it with this fragment's arguments, which the Wi-Fi page stores on
            // connect. If Wi-Fi setting is already on top, the code goes on to the pop below.
            if (null != cls && !cls.getSimpleName().equals(fName)) {
                moveToState(State.wifi_setting, getArguments(), Action.replaceLayout());
                Log.i(TAG, "onBackPressed goto wifi_setting");
                return true;
            }
        }

        // Pops one stacked page and reports the press handled; with an empty stack it returns
        // false, which the log records as finish.
        if (entryCount >= 1) {
            fm.popBackStack();
            isRemovePop = true;
            Log.i(TAG, "onBackPressed popBackStack");
        } else {
            Log.i(TAG, "onBackPressed finish");
        }

        return isRemovePop;
    }
}
