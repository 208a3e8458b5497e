package unnamed;

public abstract class AlertDialogKt {
    public static final at LocalBasicAlertDialogOverride;

    static {
        // With every value 24, this check always passes.
        boolean nonNegative = (24.0f >= 0.0f) & (24.0f >= 0.0f) & (24.0f >= 0.0f) & (24.0f >= 0.0f);
        if (!nonNegative) {
            kj0.a("Padding must be non-negative");
        }
        a82.h(16.0f);
        a82.h(16.0f);
        a82.h(24.0f);
        LocalBasicAlertDialogOverride = new at(new f3(2));
    }

    public static final void BasicAlertDialog(wc0 onDismissRequest, Modifier modifier, u00 properties, ComposableLambdaImpl content, Composer composer, int changed) {
        composer.startRestartGroup(24925658);
        // Flags use 3 bits per parameter, with 4 meaning changed and 2 meaning unchanged. 432 =
        // 6<<3 | 6<<6 fixes the second and third slots.
        int dirty = ((changed & 6) == 0 ? (composer.changedInstance(onDismissRequest) ? 4 : 2) | changed : changed) | 432;
        if ((changed & (6 << 9)) == 0) {
            dirty |= composer.changedInstance(content) ? (4 << 9) : (2 << 9);
        }
        // 1170 is 2 in each of the four slots. The body is skipped only when all four report no
        // change and composer.shouldExecute allows it.
        if (composer.shouldExecute(dirty & 1, (dirty & 1171) != 1170)) {
            // The properties and modifier arguments are replaced. A new u00 goes to the dialog, and
            // ModifierCompanion.a is kept for the restart lambda.
            properties = new u00();
            sy dialogOverride = (sy) composer.consume(LocalBasicAlertDialogOverride);
            ql params = new ql();
            params.a = onDismissRequest;
            params.b = properties;
            params.c = content;
            dialogOverride.a(params, composer, 0);
            modifier = ModifierCompanion.a;
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart lambda reruns BasicAlertDialog with these same arguments and flags.
            scope.block = new z3(onDismissRequest, modifier, properties, content, changed, 0);
        }
    }
}
