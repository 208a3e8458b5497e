package unnamed;

import threads.thor.R;

public abstract class BottomSheetKt {
    public static final x72 HandleShape = gg2.L(300, m40.a, 2);

    /**
     * Emits the drag handle with a resource description. The low bits of i are change flags, and
     * the whole body is skipped through composer.R() when composer.O says so.
     */
    public static final void DragHandle(ComposableLambdaImpl modifier, Composer composer, int i) {
        composer.X(1033612924);
        if (composer.O(i & 1, (i & 0x13) != 18)) {
            String description = kv1.h(R.string.m3c_bottom_sheet_drag_handle_description, composer);
            qh alignment = b4.v;
            tg0 wrapper = new tg0(alignment);
            qw0 measurePolicy = zj.d(b4.i, false);
            int compositeKeyHash = gg2.x(composer);
            ga1 localMap = composer.l();
            Modifier materialized = vl0.y(composer, wrapper);
            ys factory = es.b;
            composer.Z();
            // When composer.S is set the node is created through factory; otherwise j0() is called
            // on the current one.
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.j0();
            }
            nu1.x(es.f, composer, measurePolicy);
            nu1.x(es.e, composer, localMap);
            ob setCompositeKeyHash = es.g;
            // The key hash is written only while inserting, or when the slot value differs from
            // compositeKeyHash.
            if (composer.S || !vl0.h(composer.L(), compositeKeyHash)) {
                he1.p(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            nu1.x(es.d, composer, materialized);
            float f = u52.a;
            m71 shape = y52.a;
            int i3 = ((Density)composer.j(CompositionLocals.h)).R(4.0f);
            boolean changed = composer.d(i3);
            Object object = composer.L();
            op1 empty = ls.a;
            // The z52 is cached in the slot and rebuilt only when the pixel value of 4.0f changes
            // or the slot is empty.
            if (changed || object == empty) {
                object = new z52(i3);
                composer.g0(object);
            }
            z52 positionProvider = (z52) object;
            ComposableLambdaImpl tooltip = a82.M(2059851063, new qz(1, description), composer);
            k11 shape2 = ch.a;
            boolean changed2 = composer.g(false) | composer.f(shape2);
            Object object2 = composer.L();
            if (changed2 || object2 == empty) {
                object2 = new b62(shape2);
                composer.g0(object2);
            }
            y52.b(positionProvider, tooltip, (b62)object2, null, false, modifier, composer, 100663344);
            composer.p(true);
        } else {
            composer.R();
        }
        // The restart lambda carries the same modifier and flags, so the scope can rerun only this
        // function.
        RecomposeScopeImpl scope = composer.r();
        if (scope != null) {
            scope.d = new jr0(modifier, i, 1);
        }
    }

    /**
     * Bits of i2 mark omitted arguments, and i packs three-bit change flags per parameter.
     */
    public static final SheetState rememberSheetState(boolean skipPartiallyExpanded, hd0 confirmValueChange, ls1 initialValue, Composer composer, int i, int i2) {
        // Bit 0 of i2 means skipPartiallyExpanded was omitted, so false is used.
        if ((i2 & 1) != 0) {
            skipPartiallyExpanded = false;
        }
        boolean alwaysChanged = true;
        boolean skipHiddenState;
        // There is no parameter for this value: bit 3 of i2 gives false, and a clear bit gives
        // true.
        if ((i2 & 8) != 0) {
            skipHiddenState = false;
        } else {
            skipHiddenState = true;
        }
        float f = aj.d;
        float f2 = aj.e;
        Density density = (Density)composer.j(CompositionLocals.h);
        boolean changedFirst = composer.f(density) | composer.c(f);
        Object object = composer.L();
        op1 empty = ls.a;
        // Each threshold is cached per density and per dp constant (aj.d, aj.e). A change in
        // either rebuilds it.
        if (changedFirst || object == empty) {
            object = new es1(density, f, 0);
            composer.g0(object);
        }
        wc0 positionalThreshold = (wc0)object;
        boolean changedSecond = composer.f(density) | composer.c(f2);
        Object object2 = composer.L();
        if (changedSecond || object2 == empty) {
            object2 = new es1(density, f2, 1);
            composer.g0(object2);
        }
        wc0 velocityThreshold = (wc0)object2;
        Object[] inputs = {skipPartiallyExpanded, confirmValueChange, skipHiddenState};
        dn1 save = new dn1(9);
        is1 restore = new is1(skipPartiallyExpanded, positionalThreshold, velocityThreshold, confirmValueChange, skipHiddenState);
        Saver saver = new Saver(save, restore);
        // For each argument, the composer is asked only when its bits in i do not settle the
        // question. Bits equal to 4, 256 or 2048 in the matching slot force invalid.
        boolean invalid = ((((i & 0xe) ^ 6) > 4 && composer.g(skipPartiallyExpanded)) || (i & 6) == 4)
                | composer.f(positionalThreshold) | composer.f(velocityThreshold)
                | ((((i & 0x380) ^ 0x180) > 256 && composer.d(initialValue.ordinal())) || (i & 0x180) == 256)
                | composer.f(confirmValueChange)
                | ((((i & 0x1c00) ^ 0xc00) <= 2048 || !composer.g(skipHiddenState)) && (i & 0xc00) != 2048 ? false : alwaysChanged);
        Object object3 = composer.L();
        if (invalid || object3 == empty) {
            // These are effectively final copies for the lambda, because skipPartiallyExpanded may
            // have been reassigned above.
            boolean skipPartial = skipPartiallyExpanded;
            boolean skipHidden = skipHiddenState;
            wc0 factory = () -> new SheetState(skipPartial, positionalThreshold, velocityThreshold, initialValue, confirmValueChange, skipHidden);
            composer.g0(factory);
            object3 = factory;
        }
        return (SheetState) vu.Q(inputs, saver, (wc0)object3, composer, 0);
    }
}
