package unnamed;

import threads.thor.R;

public abstract class BottomSheetKt {
    public static final x72 BottomSheetAnimationSpec = gg2.L(300, m40.a, 2);

    /**
     * Emits the drag handle with a resource description. The low bits of changed are change flags,
     * and the whole body is skipped through composer.skipToGroupEnd() when composer.shouldExecute says so.
     */
    public static final void DragHandle(ComposableLambdaImpl content, Composer composer, int changed) {
        composer.startRestartGroup(1033612924);
        if (composer.shouldExecute(changed & 1, (changed & 0x13) != 18)) {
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
            if (composer.S || !vl0.h(composer.rememberedValue(), compositeKeyHash)) {
                he1.p(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
            }
            nu1.x(es.d, composer, materialized);
            float f = u52.a;
            m71 shape = y52.a;
            int spacingPx = ((Density)composer.consume(CompositionLocals.LocalDensity)).R(4.0f);
            boolean spacingChanged = composer.changed(spacingPx);
            Object object = composer.rememberedValue();
            op1 empty = ls.Empty;
            // The z52 is cached in the slot and rebuilt only when the pixel value of 4.0f changes
            // or the slot is empty.
            if (spacingChanged || object == empty) {
                object = new z52(spacingPx);
                composer.updateRememberedValue(object);
            }
            z52 positionProvider = (z52) object;
            ComposableLambdaImpl tooltip = a82.rememberComposableLambda(2059851063, new qz(1, description), composer);
            k11 shape2 = ch.a;
            boolean changed2 = composer.changed(false) | composer.changed(shape2);
            Object object2 = composer.rememberedValue();
            if (changed2 || object2 == empty) {
                object2 = new b62(shape2);
                composer.updateRememberedValue(object2);
            }
            y52.b(positionProvider, tooltip, (b62)object2, null, false, content, composer, 100663344);
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        // The restart lambda carries the same content and flags, so the scope can rerun only this
        // function.
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new jr0(content, changed, 1);
        }
    }

    /**
     * Bits of defaults mark omitted arguments, and changed packs three-bit change flags per
     * parameter.
     */
    public static final SheetState rememberSheetState(boolean skipPartiallyExpanded, hd0 confirmValueChange, ls1 initialValue, Composer composer, int changed, int defaults) {
        // Bit 0 of defaults means skipPartiallyExpanded was omitted, so false is used.
        if ((defaults & 1) != 0) {
            skipPartiallyExpanded = false;
        }
        boolean skipHiddenState;
        // There is no parameter for this value: bit 3 of defaults gives false, and a clear bit
        // gives true.
        if ((defaults & 8) != 0) {
            skipHiddenState = false;
        } else {
            skipHiddenState = true;
        }
        float positionalThresholdDp = aj.d;
        float velocityThresholdDp = aj.e;
        Density density = (Density)composer.consume(CompositionLocals.LocalDensity);
        boolean changedFirst = composer.changed(density) | composer.changed(positionalThresholdDp);
        Object object = composer.rememberedValue();
        op1 empty = ls.Empty;
        // Each threshold is cached per density and per dp constant (aj.d, aj.e). A change in
        // either rebuilds it.
        if (changedFirst || object == empty) {
            object = new es1(density, positionalThresholdDp, 0);
            composer.updateRememberedValue(object);
        }
        wc0 positionalThreshold = (wc0)object;
        boolean changedSecond = composer.changed(density) | composer.changed(velocityThresholdDp);
        Object object2 = composer.rememberedValue();
        if (changedSecond || object2 == empty) {
            object2 = new es1(density, velocityThresholdDp, 1);
            composer.updateRememberedValue(object2);
        }
        wc0 velocityThreshold = (wc0)object2;
        Object[] inputs = {skipPartiallyExpanded, confirmValueChange, skipHiddenState};
        dn1 save = new dn1(9);
        is1 restore = new is1(skipPartiallyExpanded, positionalThreshold, velocityThreshold, confirmValueChange, skipHiddenState);
        Saver saver = new Saver(save, restore);
        // For each argument, the composer is asked only when its bits in changed do not settle
        // the question. Bits equal to 4, 256 or 2048 in the matching slot force invalid.
        boolean invalid = ((((changed & 0xe) ^ 6) > 4 && composer.changed(skipPartiallyExpanded)) || (changed & 6) == 4)
                | composer.changed(positionalThreshold) | composer.changed(velocityThreshold)
                | ((((changed & 0x380) ^ 0x180) > 256 && composer.changed(initialValue.ordinal())) || (changed & 0x180) == 256)
                | composer.changed(confirmValueChange)
                | !((((changed & 0x1c00) ^ 0xc00) <= 2048 || !composer.changed(skipHiddenState)) && (changed & 0xc00) != 2048);
        Object object3 = composer.rememberedValue();
        if (invalid || object3 == empty) {
            // These are effectively final copies for the lambda, because skipPartiallyExpanded may
            // have been reassigned above.
            boolean skipPartial = skipPartiallyExpanded;
            boolean skipHidden = skipHiddenState;
            wc0 factory = () -> new SheetState(skipPartial, positionalThreshold, velocityThreshold, initialValue, confirmValueChange, skipHidden);
            composer.updateRememberedValue(factory);
            object3 = factory;
        }
        return (SheetState) vu.rememberSaveable(inputs, saver, (wc0)object3, composer, 0);
    }
}
