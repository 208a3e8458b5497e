/*
 * Forwards bounding-rect queries to the object in the inherited field c after converting the int
 * type mask through qe2.a; prepare does nothing.
 */
package unnamed;

import android.graphics.Rect;
import android.view.WindowInsets;

import java.util.List;

public final class BoundingRectsInsetsImpl extends le2 {
    public BoundingRectsInsetsImpl(re2 windowInsets, WindowInsets insets) {
        super(windowInsets, insets);
    }

    /**
     * Builds from another instance of this class, handing it to the superclass together with the
     * owning re2.
     */
    public BoundingRectsInsetsImpl(re2 windowInsets, BoundingRectsInsetsImpl insets) {
        super(windowInsets, insets);
    }

    @Override
    public void prepare() { }

    @Override
    public List<Rect> getBoundingRects(int type) {
        return c.getBoundingRects(qe2.a(type));
    }

    @Override
    public List<Rect> getBoundingRectsIgnoringVisibility(int type) {
        return c.getBoundingRectsIgnoringVisibility(qe2.a(type));
    }
}
