package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

public final class DisplayCutoutImpl28 extends le2 {
    public DisplayCutoutImpl28(re2 windowInsets, WindowInsets displayCutout) {
        super(windowInsets, displayCutout);
    }

    public DisplayCutoutImpl28(re2 windowInsets, DisplayCutoutImpl28 insets) {
        super(windowInsets, insets);
    }

    /**
     * Deliberately empty; there is nothing to prepare.
     */
    @Override
    public void prepare() { }

    @Override
    public List<Rect> getBoundingRects(int type) {
        // The type is converted by qe2.a before c is queried; the ignoring-visibility variant does
        // the same.
        return c.getBoundingRects(qe2.a(type));
    }

    @Override
    public List<Rect> getBoundingRectsIgnoringVisibility(int type) {
        return c.getBoundingRectsIgnoringVisibility(qe2.a(type));
    }
}
