/*
 * Builds, inside its own composer group, the modifier that DirectionalLayout.create returns for
 * the config's orientation. Three helper objects are cached across recompositions. A
 * DirectionalFunction made from the config is passed through Remember.rememberUpdated, a Memo
 * reads from that holder, and a DirectionalScope combines the memo with the config.
 */
package unnamed;

/**
 * modifierArg is the Modifier and composerArg the Composer; arg3 is not read. The three
 * rememberedValue reads happen in this fixed order, because remembered slots are matched by call order.
 */
public final class TextFieldScrollableModifier implements TriFunction {
    public final DirectionalConfig config;
    public final boolean isEnabled;
    public final DirectionalAlignment interactionSource;

    public TextFieldScrollableModifier(DirectionalConfig config, boolean isEnabled, DirectionalAlignment interactionSource) {
        this.config = config;
        this.isEnabled = isEnabled;
        this.interactionSource = interactionSource;
    }

    @Override
    public Object invoke(Object modifierArg, Object composerArg, Object arg3) {
        DirectionalConfig directionalConfig = this.config;
        ObservableValue orientationState = directionalConfig.orientationState;
        Modifier modifier = (Modifier) modifierArg;
        Composer composer = (Composer) composerArg;
        composer.beginGroup(-2137546592);
        boolean isRtl = composer.consume(CompositionLocals.layoutDirection) == LayoutDirection.Rtl;
        // The direction is reversed unless the orientation is horizontal in a right-to-left
        // layout.
        boolean reverseDirection = ((Orientation) orientationState.getValue()) == Orientation.Vertical || !isRtl;
        boolean configChanged = composer.changed(directionalConfig);
        Object cachedFunction = composer.rememberedValue();
        Object empty = ComposerSentinels.EMPTY;
        // The function is rebuilt whenever the config differs from the last composition, not only
        // on first use.
        if (configChanged || cachedFunction == empty) {
            DirectionalFunction directionalFunction = new DirectionalFunction(15, directionalConfig);
            composer.updateRememberedValue(directionalFunction);
            cachedFunction = directionalFunction;
        }
        ScopeHolder updatedState = Remember.rememberUpdated((ValueFactory) cachedFunction, composer);
        Object cachedState = composer.rememberedValue();
        // Unlike the other two cached values, the Memo is created only on first composition; it
        // reads from updatedState through its IndexedLambda.
        if (cachedState == empty) {
            IndexedLambda reader = new IndexedLambda(updatedState, 9);
            Memo memo = new Memo(reader);
            composer.updateRememberedValue(memo);
            cachedState = memo;
        }
        State state = (State) cachedState;
        // The non-short-circuit | makes both changed calls run every time, which keeps the slot
        // order fixed; with ||, a true first result would skip the second call.
        boolean scopeInputsChanged = composer.changed(state) | composer.changed(directionalConfig);
        Object cachedScope = composer.rememberedValue();
        if (scopeInputsChanged || cachedScope == empty) {
            DirectionalScope directionalScope = new DirectionalScope(state, directionalConfig);
            composer.updateRememberedValue(directionalScope);
            cachedScope = directionalScope;
        }
        // Interaction is enabled only when isEnabled is set and extent is not zero, and the
        // orientation is read from orientationState again here.
        Modifier result = DirectionalLayout.create((DirectionalScope) cachedScope, (Orientation) orientationState.getValue(), (!this.isEnabled || directionalConfig.extent.floatValue() == 0.0f) ? false : true, reverseDirection, this.interactionSource);
        // Closes the group opened by beginGroup above; invoke has no path that skips it.
        composer.finishGroup(false);
        return result;
    }
}
