// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose decoder is native code built for Android only.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A plain ImageView, usable in layouts; it shows a GifDrawable like any drawable. */
public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
