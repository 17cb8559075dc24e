/*
 * Maps points and rects between a view and an ancestor by summing each level's offset up the
 * parent chain; the downward and rect forms reuse the upward walk. Also formats a view for logs,
 * and reads the status bar height from system resources to pad a view drawn under it.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Coordinate conversion between a view and one of its ancestors, and status bar helpers.
 */
public class ViewUtil {
    /** The point given in view's coordinates, as a new point in ancestor's coordinates. */
    public static Point convertViewCoordinate_up(Point pt, View view, View ancestor) {
        AssertEx.logic(pt != null && view != null && ancestor != null);
        Point ret = new Point(pt);
        View cur = view;
        // Each level adds its left and top, less its own scroll, plus its rounded translation;
        // scale and rotation are not applied. For pt (5, 5) in a view at left 20, top 30 whose
        // parent is the ancestor, the result is (25, 35); the ancestor's own offset is not added,
        // and view == ancestor returns an unchanged copy.
        while (cur != ancestor) {
            ret.offset(cur.getLeft() - cur.getScrollX() + Math.round(cur.getTranslationX()),
                    cur.getTop() - cur.getScrollY() + Math.round(cur.getTranslationY()));
            ViewParent parent = cur.getParent();
            AssertEx.logic("not an ancestor: " + easyViewStr(ancestor), parent instanceof View);
            cur = (View) parent;
        }
        return ret;
    }

    /** The point given in ancestor's coordinates, as a new point in view's coordinates. */
    public static Point convertViewCoordinate_down(Point pt, View ancestor, View view) {
        // The view's origin in ancestor coordinates is subtracted: with origin (25, 35), pt (30,
        // 50) becomes (5, 15).
        Point origin = convertViewCoordinate_up(new Point(0, 0), view, ancestor);
        return new Point(pt.x - origin.x, pt.y - origin.y);
    }

    /** The rect given in view's coordinates, as a new rect in ancestor's coordinates. */
    public static Rect convertViewRect_up(Rect rect, View view, View ancestor) {
        Point lt = convertViewCoordinate_up(new Point(rect.left, rect.top), view, ancestor);
        return new Rect(lt.x, lt.y, lt.x + rect.width(), lt.y + rect.height());
    }

    /** Class, id name and bounds of a view, for logs. */
    public static String easyViewStr(View view) {
        if (view == null) {
            return "null view";
        }
        String idName = "no id";
        if (view.getId() != View.NO_ID) {
            try {
                idName = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                idName = "0x" + Integer.toHexString(view.getId());
            }
        }
        return LogEx.tag(view) + "[" + idName + ", " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]";
    }

    public static int getStatusbarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return (id > 0) ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Makes room for the status bar above a view drawn under it (API 19 and up): the view's top
     * padding, and a fixed height, grow by the status bar height.
     */
    public static void makeFitsSystemWindow(View view) {
        AssertEx.logic(view != null);
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        int statusbar = getStatusbarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height is grown; MATCH_PARENT and WRAP_CONTENT are negative and left alone.
        // Each call adds the height again to both height and padding.
        if (lp != null && lp.height > 0) {
            lp.height += statusbar;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusbar,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
