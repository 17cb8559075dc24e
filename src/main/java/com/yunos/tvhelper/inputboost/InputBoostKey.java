/*
 * Named integer key codes with no behaviour of their own. Most are written in decimal, while
 * KEY_SELECT, KEY_START and KEY_BACK are written in hex, which is 296, 312 and 313 in decimal.
 */
package com.yunos.tvhelper.inputboost;

public class InputBoostKey {
	public static final int KEY_ESC = 1;
	public static final int KEY_ENTER = 28;
	public static final int KEY_UP = 103;
	public static final int KEY_DOWN = 108;
	public static final int KEY_LEFT = 105;
	public static final int KEY_RIGHT = 106;
	public static final int KEY_Y = 304;
	public static final int KEY_B = 305;
	public static final int KEY_A = 306;
	public static final int KEY_X = 307;
	public static final int KEY_LB = 308;
	public static final int KEY_RB = 309;
	public static final int KEY_SELECT = 0x128;
	public static final int KEY_START = 0x138;
	public static final int KEY_BACK = 0x139;
	public static final int KEY_VOLUMEDOWN = 114;
	public static final int KEY_VOLUMEUP = 115;
}
