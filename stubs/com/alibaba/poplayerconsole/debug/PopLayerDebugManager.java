// Stub: stand-in for the maker's PopLayer debug console (not served): the page-bridge name the debug console answers to;
// it handles no calls here.
package com.alibaba.poplayerconsole.debug;

public class PopLayerDebugManager {
}
