/*
 * Stand-in for the push SDK's server mode (the maker's push service, not served): which push
 * environment the app registers with.
 */
package org.android.agoo.client;

public enum Mode {
    TAOBAO,
    TEST_SINGLE,
    TEST
}
