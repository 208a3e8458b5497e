package unnamed;

public abstract class ContextMenuDefaults {
    public static final at contextMenuLocal;

    static {
        // With every value 24, this check always passes.
        boolean nonNegative = (24.0f >= 0.0f) & (24.0f >= 0.0f) & (24.0f >= 0.0f) & (24.0f >= 0.0f);
        if (!nonNegative) {
            kj0.a("Padding must be non-negative");
        }
        a82.h(16.0f);
        a82.h(16.0f);
        a82.h(24.0f);
        f3 factory = new f3(2);
        contextMenuLocal = new at(factory);
    }

    public static final void ContextMenu(wc0 action, Modifier modifier, u00 state, ComposableLambdaImpl content, Composer composer, int changed) {
        composer.X(24925658);
        // Flags use 3 bits per parameter, with 4 meaning changed and 2 meaning unchanged. 432 =
        // 6<<3 | 6<<6 fixes the second and third slots.
        int dirty = ((changed & 6) == 0 ? (composer.h(action) ? 4 : 2) | changed : changed) | 432;
        if ((changed & (6 << 9)) == 0) {
            dirty |= composer.h(content) ? (4 << 9) : (2 << 9);
        }
        // 1170 is 2 in each of the four slots. The body is skipped only when all four report no
        // change and composer.O allows it.
        if (composer.O(dirty & 1, (dirty & 1171) != 1170)) {
            // The state and modifier arguments are replaced. A new u00 goes to the menu, and ModifierCompanion.a
            // is kept for the restart lambda.
            state = new u00();
            sy menuHost = (sy) composer.j(contextMenuLocal);
            ql params = new ql();
            params.a = action;
            params.b = state;
            params.c = content;
            menuHost.a(params, composer, 0);
            modifier = ModifierCompanion.a;
        } else {
            composer.R();
        }
        RecomposeScopeImpl scope = composer.r();
        if (scope != null) {
            // The restart lambda reruns ContextMenu with these same arguments and flags.
            scope.d = new z3(action, modifier, state, content, changed, 0);
        }
    }
}
