/*
 * Stub (not the cast SDK): plain stand-in of com.hpplay.link.BaseActivity2 from the hpplay cast/mirror SDK, written from
 * the program's calls. The "TV" it casts to is a stand-in: nothing is encoded or sent.
 */
package com.hpplay.link;

import android.app.Activity;

/** Base of the SDK's screens. */
public class BaseActivity2 extends Activity {
}
