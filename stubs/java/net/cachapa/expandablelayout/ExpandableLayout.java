// Stand-in for ExpandableLayout (net.cachapa.expandablelayout), which no registry here serves.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A FrameLayout that shows its content only while expanded; it starts collapsed. */
public class ExpandableLayout extends FrameLayout {
    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void collapse(boolean animate) {
        set(false, animate);
    }

    public void expand(boolean animate) {
        set(true, animate);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void set(boolean expand, boolean animate) {
        if (animate && getParent() instanceof ViewGroup) {
            TransitionManager.beginDelayedTransition((ViewGroup) getParent());
        }
        expanded = expand;
        setVisibility(expand ? VISIBLE : GONE);
    }
}
