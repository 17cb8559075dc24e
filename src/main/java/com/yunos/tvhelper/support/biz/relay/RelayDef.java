/*
 * Holds the relay package's internal callback, through which the step that checks and calls a peer
 * number reports its single outcome.
 */
package com.yunos.tvhelper.support.biz.relay;

import com.yunos.tvhelper.support.api.RelayPublic;

class RelayDef {

    interface IRelayConnectBizListener {
        /**
         * Called once, when verifying the peer number and calling it ended.
         */
        void onRelayConnectBizResult(RelayPublic.RelayConnectErrCode emErrCode);
    }
}
