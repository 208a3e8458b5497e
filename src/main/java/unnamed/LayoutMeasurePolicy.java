/*
 * Measures a single text paragraph for layout. It reuses the previous result when the text, style,
 * placeholders, line settings, density, direction, font resolver and relevant constraints all
 * match; otherwise it builds a new rz0 from the delegate's intrinsics. A changed result is stored
 * in state.i and passed to placeholders and mv.K. The method then reports a minimum height taken
 * from the first line, plus two baselines. The delegate's intrinsics must already exist, or
 * throwIllegalState is called.
 */
package unnamed;

import java.util.List;

public final class LayoutMeasurePolicy implements qw0 {
    public final n41 listener;
    public final Density density;
    public final int minLines;
    public final hd0 placeholders;
    public final o32 psc;
    public final vr0 state;

    public LayoutMeasurePolicy(vr0 state, hd0 placeholders, o32 psc, n41 listener, Density density, int minLines) {
        this.state = state;
        this.placeholders = placeholders;
        this.psc = psc;
        this.listener = listener;
        this.density = density;
        this.minLines = minLines;
    }

    /**
     * Sets the direction before reading intrinsics. If the intrinsics are absent, ThrowHelpers.throwIllegalState
     * throws.
     */
    @Override
    public int d(ol0 scope, List measurables, int minWidth) {
        this.state.a.a(scope.getLayoutDirection());
        je intrinsics = this.state.a.j;
        if (intrinsics != null) {
            int max = SnapshotStateKt.d(intrinsics.c());
            return max;
        }
        ThrowHelpers.throwIllegalState("layoutIntrinsics must be called first");
        return 0;
    }

    @Override
    public rw0 g(sw0 scope, List measurables, long constraints) {
        vr0 state = this.state;
        ou1 snapshot = nu1.o();
        hd0 readObserver;
        if (snapshot != null) {
            readObserver = snapshot.e();
        } else {
            readObserver = null;
        }
        // The cache is read between nu1.r and nu1.w, and the finally restores the previous
        // snapshot and read observer even when state.d throws.
        ou1 previousSnapshot = nu1.r(snapshot);
        d42 layoutCache;
        try {
            layoutCache = state.d();
        } finally {
            nu1.w(snapshot, previousSnapshot, readObserver);
        }
        c42 previousResult;
        if (layoutCache != null) {
            previousResult = layoutCache.a;
        } else {
            previousResult = null;
        }
        t12 delegate = state.a;
        go0 layoutDirection = scope.getLayoutDirection();
        int overflow = delegate.f;
        boolean softWrap = delegate.e;
        int maxLines = delegate.c;
        c42 result;
        layout: {
            if (previousResult != null) {
                rz0 multiParagraph = previousResult.b;
                b42 input = previousResult.a;
                xc text = delegate.a;
                q42 style = delegate.b;
                List placeholderList = delegate.i;
                Density textDensity = delegate.g;
                ub0 fontFamilyResolver = delegate.h;
                // Reuse is tried only when multiParagraph.a.b() is false; otherwise a new
                // paragraph is always built.
                if (!multiParagraph.a.b()) {
                    xc previousText = input.a;
                    long previousConstraints = input.j;
                    // Reuse the previous layout when nothing that affects it has changed
                    if (vl0.h(previousText, text) && input.b.c(style) && vl0.h(input.c, placeholderList) && input.d == maxLines
                            && input.e == softWrap && input.f == overflow && vl0.h(input.g, textDensity)
                            && (input.h == layoutDirection && vl0.h(input.i, fontFamilyResolver)
                            && xt.j(constraints) == xt.j(previousConstraints)
                            && (!softWrap && overflow != 2 || xt.h(constraints) == xt.h(previousConstraints)
                            && xt.g(constraints) == xt.g(previousConstraints)))) {
                        // Reuse needs an equal minimum width, and also an equal maximum width and
                        // height when softWrap is on or overflow is 2. The new input keeps the old
                        // fields but takes the current style and constraints.
                        b42 newInput = new b42(input.a, delegate.b, input.c, input.d, input.e, input.f, input.g, input.h, input.i, constraints);
                        int width = SnapshotStateKt.d(multiParagraph.d);
                        // Width goes in the high 32 bits and height in the low 32 before yt.d
                        // combines the size with the constraints; width 200 and height 40 pack as
                        // 200L << 32 | 40.
                        long size = yt.d(constraints, (SnapshotStateKt.d(multiParagraph.e) & 0xffffffffL) | ((long) width << 32));
                        result = new c42(newInput, multiParagraph, size);
                        break layout;
                    }
                }
            }
            delegate.a(layoutDirection);
            int minWidth = xt.j(constraints);
            int maxWidth;
            // The width stays unbounded unless softWrap is on or overflow is 2, and xt.d also
            // holds for the constraints; only then is the constraint's maximum width used.
            if (!softWrap && overflow != 2 || !xt.d(constraints)) {
                maxWidth = Integer.MAX_VALUE;
            } else {
                maxWidth = xt.h(constraints);
            }
            // With softWrap off and overflow 2 the paragraph is limited to one line; otherwise
            // maxLines applies.
            int lines = !softWrap && overflow == 2 ? 1 : maxLines;
            // When minWidth equals maxWidth the width is already fixed, so the intrinsic width is
            // consulted only when the two differ, through vu.w with both bounds.
            if (minWidth != maxWidth) {
                je intrinsics = delegate.j;
                if (intrinsics == null) {
                    ThrowHelpers.throwIllegalState("layoutIntrinsics must be called first");
                    return null;
                }
                maxWidth = vu.w(SnapshotStateKt.d(intrinsics.c()), minWidth, maxWidth);
            }
            je paragraphIntrinsics = delegate.j;
            if (paragraphIntrinsics == null) {
                ThrowHelpers.throwIllegalState("layoutIntrinsics must be called first");
                return null;
            }
            // The paragraph gets maxWidth as its width limit and the incoming xt.g value as its
            // height limit.
            long paragraphConstraints = gg2.s(0, maxWidth, 0, xt.g(constraints));
            rz0 paragraph = new rz0(paragraphIntrinsics, paragraphConstraints, lines, delegate.f);
            // Same packing as the reuse path: width shifted into the high half, height masked into
            // the low half.
            long size = yt.d(constraints, ((long) SnapshotStateKt.d(paragraph.d) << 32) | (SnapshotStateKt.d(paragraph.e) & 0xffffffffL));
            b42 newInput = new b42(delegate.a, delegate.b, delegate.i, delegate.c, delegate.e, delegate.f, delegate.g, layoutDirection, delegate.h, constraints);
            result = new c42(newInput, paragraph, size);
        }
        long packedSize = result.c;
        // Unpacks the size: the arithmetic shift gives the width, and the mask gives the height.
        int width = (int) (packedSize >> 32);
        int height = (int) (packedSize & 0xffffffffL);
        // The cache, the placeholders callback and mv.K run only when the result differs from the
        // previous one by vl0.h, which avoids repeated updates on reuse. Coordinates carry over
        // from the old cache.
        if (!vl0.h(previousResult, result)) {
            fo0 coordinates = layoutCache != null ? layoutCache.c : null;
            d42 newCache = new d42(result, coordinates);
            state.i.setValue(newCache);
            state.p = false;
            this.placeholders.j(result);
            mv.K(state, this.psc, this.listener);
        }
        // Only when minLines is 1 is the first line's height, from result.b.b(0), converted
        // through density.v0 and stored as the minimum height; otherwise 0 is used.
        int firstLineHeight = this.minLines == 1 ? SnapshotStateKt.d(result.b.b(0)) : 0;
        float minHeight = this.density.v0(firstLineHeight);
        state.g.setValue(new b20(minHeight));
        // Two baselines, keyed by g4.a and g4.b, take the rounded values of result.d and result.e.
        r71[] baselines = new r71[2];
        baselines[0] = new r71(g4.a, Math.round(result.d));
        baselines[1] = new r71(g4.b, Math.round(result.e));
        return scope.i0(width, height, gw0.c0(baselines), new n1(21));
    }
}
