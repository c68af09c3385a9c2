// Stand-in for SimpleTooltip and its Builder from android-simple-tooltip, which no registry here serves.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A tooltip: a PopupWindow holding the text and an arrow, above (gravity TOP) or below its anchor. */
public class SimpleTooltip {
    private final View anchor;
    private final boolean above;
    private final boolean transparentOverlay;
    private final PopupWindow popup;
    private final LinearLayout content;

    private SimpleTooltip(Builder builder) {
        anchor = builder.anchor;
        above = builder.gravity == Gravity.TOP;
        transparentOverlay = builder.transparentOverlay;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;

        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        int pad = Math.round(8 * density);
        text.setPadding(pad, pad, pad, pad);
        text.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);

        Path path = new Path();
        path.moveTo(0, above ? 0 : 1);
        path.lineTo(2, above ? 0 : 1);
        path.lineTo(1, above ? 1 : 0);
        path.close();
        ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, 2, 1));
        triangle.getPaint().setColor(builder.arrowColor);
        View arrow = new View(context);
        arrow.setBackground(triangle);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(Math.round(16 * density), Math.round(8 * density));
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(arrow, above ? 1 : 0, arrowParams);

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Here animated only picks the dialog window animation for showing and hiding; the
        // library's animated tooltip keeps moving back and forth toward its anchor.
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);
        content.setOnClickListener(v -> popup.dismiss());
    }

    /** Show: centred on the anchor, dimming the screen behind unless the overlay is transparent. */
    public void show() {
        if (!transparentOverlay && anchor.getRootView() instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) anchor.getRootView();
            View overlay = new View(anchor.getContext());
            overlay.setBackgroundColor(0x66000000);
            root.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setOnDismissListener(() -> root.removeView(overlay));
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = above ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        popup.showAsDropDown(anchor, x, y);
    }

    /** The builder. */
    public static class Builder {
        private final Context context;
        private View anchor;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean transparentOverlay = true;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private int arrowColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /** Anchor view. */
        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /** Text. */
        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Gravity: Gravity.TOP puts the tooltip above the anchor, anything else below. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Animated. */
        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Transparent overlay. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        /** Text colour. */
        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** Background colour. */
        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Arrow colour. */
        public Builder arrowColor(int color) {
            arrowColor = color;
            return this;
        }

        /** Build. */
        public SimpleTooltip build() {
            // Nothing is checked here: a null context fails in the constructor and a null anchor
            // only in show, whereas the library's build throws IllegalArgumentException for
            // either.
            return new SimpleTooltip(this);
        }
    }
}
