// Stub: stand-in for the maker's PopLayer SDK (not served): the debug console's log levels.
package com.alibaba.poplayer.utils;

public class ConsoleLogger {
    public enum Level {
        V, D, I, W, E
    }
}
