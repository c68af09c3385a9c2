/*
 * Hides a FloatingActionButton while the content under a CoordinatorLayout scrolls down and shows
 * it again when it scrolls up. onStartNestedScroll accepts vertical scrolls so that onNestedScroll
 * receives them, and onNestedScroll toggles the button from the vertical distance the scrolling
 * view consumed.
 */
package com.zenleno.www.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

@SuppressWarnings("unused")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    // Constructor used when the behavior is declared in a layout XML.
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }


    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionButton child, final View target, final int dxConsumed,
                               final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed distance counts, so overscroll at a list edge toggles nothing; the
        // visibility checks keep hide and show from restarting on every scroll event.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // hide() leaves the button GONE, and CoordinatorLayout sends no nested scroll to a GONE
            // child, so it is made INVISIBLE instead and can be shown again.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }

    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout,
                                       final FloatingActionButton child, final View directTargetChild, final View target,
                                       final int nestedScrollAxes) {
        // An exactly vertical axis value is accepted here; any other mask goes to the superclass
        // decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
