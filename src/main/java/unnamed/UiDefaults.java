/*
 * Two composable functions in the explicit Composer calling form: Card draws a rectangle surface
 * whose content lambda gets a remembered click handler, and Badge draws a shadowed box filled
 * behind with the current content color. Each skips its body when the change bits and the Composer
 * report nothing to redo, and each ends by storing an update object in the restart scope so it can
 * be run again with the same arguments.
 */
package unnamed;

public abstract class UiDefaults {
    /**
     * 25 * 2 / 2.4142137 comes to about 20.71.
     */
    public static final float DefaultElevation = 25.0F * 2.0F / 2.4142137F;

    public static void Card(
            CardScope contentColor,
            Modifier modifier,
            long contextColor,
            Composer $composer,
            int $changed
    ) {
        $composer.startReplaceableGroup(1776202187);

        // Per-parameter change bits: 4 or 2 for contentColor (changed or not), 32 or 16 for
        // modifier, and 128 always ORed in for the third slot.
        int dirty = ($composer.changed(contentColor) ? 4 : 2) | $changed
                | ($composer.changed(modifier) ? 32 : 16) | 128;
        // 147 keeps bit 0 and the low bit of each slot; a result of 146 means nothing watched
        // changed, e.g. $changed 0 with both parameters unchanged gives 2 | 16 | 128 = 146, so the
        // body may be skipped.
        if ($composer.shouldExecute(dirty & 1, (dirty & 147) != 146)) {
            $composer.startDefaults();
            int defaultsDirty;
            if (($changed & 1) != 0 && !$composer.getDefaultsInvalid()) {
                $composer.skipToGroupEnd();
                // -897 is the complement of 896 (128 + 256 + 512), clearing bits 7 to 9, the
                // contextColor slot, in both branches.
                defaultsDirty = dirty & -897;
            } else {
                defaultsDirty = dirty & -897;
                // default colour value
                contextColor = 9205357640488583168L;
            }
            $composer.endDefaults();
            // Mask 14 keeps only contentColor's slot; 4 there means it changed, which forces a new
            // click handler.
            int scopeBits = defaultsDirty & 14;
            boolean scopeChanged = (scopeBits == 4);
            Object remembered = $composer.rememberedValue();
            // The handler is rebuilt when contentColor changed or nothing is remembered yet;
            // otherwise the stored one is reused.
            if (scopeChanged || remembered == Sentinels.EMPTY) {
                remembered = new OnClick(5, contentColor);
                $composer.updateRememberedValue(remembered);
            }

            Modifier clickableModifier = Interactions.clickable(modifier, false, (Function1) remembered);

            long color = contextColor;
            Helpers.surface(contentColor, Shapes.RectangleShape,
                    ComposableLambdas.composableLambda(-1653527038, new ContentLambda(color, clickableModifier), $composer),
                    $composer, scopeBits | 432);
        } else {
            $composer.skipToGroupEnd();
        }

        RecomposeScope scope = $composer.endRestartGroup();
        if (scope != null) {
            // CardUpdate captures contextColor after the default may have replaced it, not the
            // caller's original value.
            scope.block = new CardUpdate(contentColor, modifier, contextColor, $changed);
        }

    }

    public static void Badge(
            Modifier modifier,
            Composer $composer,
            int $changed, int $default

    ) {
        $composer.startReplaceableGroup(694251107);

        int dirty;
        // Bit 0 of $default means modifier was omitted; its slot is then filled with 6 instead of
        // asking the Composer whether modifier changed.
        if (($default & 1) != 0) {
            dirty = ($changed | 6);
        } else {
            dirty = ($composer.changed(modifier) ? 4 : 2) | $changed;
        }
        // (dirty & 3) != 2 holds unless modifier's slot reads unchanged and bit 0 is clear; in
        // that case the Composer may skip the body.
        boolean execute = ($composer.shouldExecute(dirty & 1, (dirty & 3) != 2));


        if (execute) {
            if (($default & 1) != 0) {
                // An omitted modifier falls back to the empty companion modifier.
                modifier = ModifierCompanion.INSTANCE;
            }
            Modifier modifier2 = Shadows.shadow(modifier, UiDefaults.DefaultElevation, 25.0F);
            // Reads the current content color from its composition local as a packed long.
            long color = ((ColorValue) $composer.consume(Locals.LocalContentColor)).value;
            modifier2 = DrawModifiers.drawBehind(modifier2,
                    new BackgroundDrawer(0,color));
            Boxes.box($composer, modifier2);
        } else {
            $composer.skipToGroupEnd();
        }

        RecomposeScope scope = $composer.endRestartGroup();
        if (scope != null) {
            // BadgeUpdate gets the modifier as possibly replaced by the default above, along with
            // the original change and default bits.
            scope.block = new BadgeUpdate(modifier, $changed, $default);
        }

    }

}
