/*
 * Stand-in for the Weex renderer's scroller component (maker's SDK, not served). Weex is a renderer and is not
 * rebuilt: pages are not run, a page shows its url and reports itself rendered.
 */
package com.taobao.weex.ui.component;

public class MyScroller {
}
