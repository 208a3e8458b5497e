/*
 * Group node of a vector drawing tree: it holds child ta2 nodes, a transform built from pivot,
 * rotation, scale and translation, and an optional clip path built from clipPathData. Both are
 * cached and rebuilt in draw only when their dirty flags are set. As children are inserted,
 * checkTint tracks whether every brush below is one matching rv1 colour, kept in tintColor, or
 * clears uniformColor and resets tintColor to lp.g. draw saves state, applies transform and clip,
 * then draws the children in list order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class VGroup extends ta2 {
    /**
     * Child list; insert either replaces an entry or appends, and draw walks it in list order.
     */
    public final ArrayList children = new ArrayList();
    /**
     * Once false it never turns true again within this class, since updateTint acts only while it
     * is true and checkTint only clears it.
     */
    public boolean uniformColor = true;
    public long tintColor;
    public final h4 wrappedListener;
    public hd0 invalidateListener;
    public String name;
    public float rotation;
    public float pivotX;
    public float pivotY;
    public float scaleX;
    public float scaleY;
    public float translationX;
    public float translationY;
    public h9 clipPath;
    public boolean clipPathDirty;
    public List clipPathData;
    public float[] matrix;
    public boolean matrixDirty;

    public VGroup() {
        super();
        this.tintColor = lp.g;
        int defaultFillType = za2.a;
        this.clipPathData =
                y50.h;
        // Both dirty flags start true, so the first draw builds the matrix and, if clipPathData is
        // non-empty, the clip path.
        this.clipPathDirty = true;
        // Handed to every inserted child through d.
        this.wrappedListener = new h4(15, this);
        this.name = "";
        // Scale starts at 1 so an untouched group leaves its children's size unchanged.
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.matrixDirty = true;
    }

    @Override
    public hd0 getRoot() {
        return this.invalidateListener;
    }

    @Override
    public void setInvalidateCallback(h4 onInvalidate) {
        this.invalidateListener = onInvalidate;
    }

    @Override
    public void draw(z30 drawScope) {
        // Composes translate by translation plus pivot, rotate, scale, then translate by minus
        // pivot, so rotation and scaling happen about the pivot: with pivot (10, 10), no
        // translation and scale 2, the point (10, 10) stays at (10, 10).
        if (this.matrixDirty) {
            float[] m = this.matrix;
            if (m == null) {
                // The array is allocated once and afterwards reset in place by kw0.d on each
                // rebuild.
                m = kw0.a();
                this.matrix = m;
            } else {
                kw0.d(m);
            }
            kw0.g(m, this.translationX + this.pivotX, this.translationY + this.pivotY);
            kw0.e(m, this.rotation);
            // Scale the x, y and z rows of the 4x4 matrix
            if (m.length >= 16) {
                m[0] *= this.scaleX;
                m[1] *= this.scaleX;
                m[2] *= this.scaleX;
                m[3] *= this.scaleX;
                m[4] *= this.scaleY;
                m[5] *= this.scaleY;
                m[6] *= this.scaleY;
                m[7] *= this.scaleY;
                m[8] *= 1.0f;
                m[9] *= 1.0f;
                m[10] *= 1.0f;
                m[11] *= 1.0f;
            }
            kw0.g(m, -this.pivotX, -this.pivotY);
            this.matrixDirty = false;
        }
        if (this.clipPathDirty) {
            // With empty clipPathData the old path object is kept, but draw skips it because of
            // its own isEmpty check.
            if (!this.clipPathData.isEmpty()) {
                h9 path = this.clipPath;
                if (path == null) {
                    path = j9.a();
                    this.clipPath = path;
                }
                mv.V(this.clipPathData, path);
            }
            this.clipPathDirty = false;
        }
        ql drawContext = drawScope.E();
        // savedSize is captured before the transform and clip change anything and is passed to
        // he1.r in the finally block, which runs even if a child's draw throws.
        long savedSize = drawContext.j();
        drawContext.g().l();
        try {
            ql canvas = (ql) ((sv0) drawContext.a).i;
            float[] transform = this.matrix;
            if (transform != null) {
                canvas.g().q(transform);
            }
            h9 clip = this.clipPath;
            if (!this.clipPathData.isEmpty() && clip != null) {
                canvas.g().s(clip);
            }
            // The size is read once before the loop.
            int n = this.children.size();
            for (int i = 0; i < n; i++) {
                ((ta2) this.children.get(i)).a(drawScope);
            }
        } finally {
            he1.r(drawContext, savedSize);
        }
    }

    /**
     * An index inside the list replaces the child there, and any index at or past the end appends:
     * insert(5, x) on a two-child list puts x at position 2. The child's colours are folded into
     * the tint before it gets the listener.
     */
    public void insert(int index, ta2 instance) {
        if (index < this.children.size()) {
            this.children.set(index, instance);
        } else {
            this.children.add(instance);
        }
        checkTint(instance);
        instance.d(this.wrappedListener);
        c();
    }

    public void updateTint(long color) {
        // A colour equal to the constant tested here is ignored; a current tint equal to it means
        // no colour has been adopted yet, so the first real colour is taken as is.
        if (this.uniformColor && color != 16) {
            long current = this.tintColor;
            if (current == 16) {
                this.tintColor = color;
                return;
            }
            int defaultFillType = za2.a;
            // Only the three values read through lp.h, lp.g and lp.e are compared; a mismatch in
            // any of them ends uniformity for good.
            if (!(lp.h(current) == lp.h(color) && lp.g(current) == lp.g(color) && lp.e(current) == lp.e(color))) {
                this.uniformColor = false;
                this.tintColor = lp.g;
            }
        }
    }

    /**
     * Only v81 paths and nested VGroups affect the tint; other node types leave it alone. For a
     * path, the fill and then the stroke must each be rv1 to count; a null brush is skipped, and
     * any other brush type ends uniformity.
     */
    public void checkTint(ta2 instance) {
        if (instance instanceof v81) {
            v81 path = (v81) instance;
            vk fill = path.b;
            if (this.uniformColor && fill != null) {
                if (fill instanceof rv1) {
                    updateTint(((rv1) fill).a);
                } else {
                    this.uniformColor = false;
                    this.tintColor = lp.g;
                    return;
                }
            }
            vk strokeBrush = path.g;
            if (this.uniformColor && strokeBrush != null) {
                if (strokeBrush instanceof rv1) {
                    updateTint(((rv1) strokeBrush).a);
                    return;
                } else {
                    this.uniformColor = false;
                    this.tintColor = lp.g;
                    return;
                }
            }
            return;
        }
        // A nested group passes up its tintColor only while it is uniform itself, so losing
        // uniformity spreads upward as groups are inserted into groups.
        if (instance instanceof VGroup) {
            VGroup group = (VGroup) instance;
            if (!group.uniformColor || !this.uniformColor) {
                this.uniformColor = false;
                this.tintColor = lp.g;
                return;
            }
            updateTint(group.tintColor);
            return;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("VGroup: ");
        sb.append(this.name);
        int n = this.children.size();
        for (int i = 0; i < n; i++) {
            ta2 instance = (ta2) this.children.get(i);
            // Each child's text is prefixed with a tab and followed by a newline, giving one child
            // per line.
            sb.append("\t");
            sb.append(instance.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
