/*
 * Declares the callback that reports when a processor has finished handling its QR code.
 */
package com.yunos.tvhelper.ui.trunk.qrcode.processor;

public class QrcodeProcessorDef {

    public interface IOnQrcodeProcessed {
        void onQrcodeProcessed(BaseQrcodeProcessor processor, boolean bExitCamera);
    };
}
