package unnamed;

/**
 * obj is the Modifier and obj2 the Composer; obj3 is not read. The three rememberedValue reads
 * happen in this fixed order, because remembered slots are matched by call order.
 */
public final class DirectionalModifier implements TriFunction {
    public final DirectionalConfig config;
    public final boolean isEnabled;
    public final DirectionalAlignment alignment;

    public DirectionalModifier(DirectionalConfig config, boolean isEnabled, DirectionalAlignment alignment) {
        this.config = config;
        this.isEnabled = isEnabled;
        this.alignment = alignment;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        DirectionalConfig directionalConfig = this.config;
        ObservableValue orientationState = directionalConfig.orientationState;
        Modifier modifier = (Modifier) obj;
        Composer composer = (Composer) obj2;
        composer.beginGroup(-2137546592);
        boolean isRtl = composer.consume(CompositionLocals.layoutDirection) == LayoutDirection.Rtl;
        // Scrolling counts as "after" unless the orientation is horizontal in a right-to-left
        // layout.
        boolean isScrollAfter = ((Orientation) orientationState.getValue()) == Orientation.Vertical || !isRtl;
        boolean remember = composer.changed(directionalConfig);
        Object cachedFunction = composer.rememberedValue();
        Object empty = ComposerSentinels.EMPTY;
        if (remember || cachedFunction == empty) {
            DirectionalFunction directionalFunction = new DirectionalFunction(15, directionalConfig);
            composer.updateRememberedValue(directionalFunction);
            cachedFunction = directionalFunction;
        }
        ScopeHolder updatedState = Remember.rememberUpdated((ValueFactory) cachedFunction, composer);
        Object cachedState = composer.rememberedValue();
        // The memo is built only once. It reads updatedState, so it sees the latest function
        // without being rebuilt.
        if (cachedState == empty) {
            IndexedLambda reader = new IndexedLambda(updatedState, 9);
            Memo memo = new Memo(reader);
            composer.updateRememberedValue(memo);
            cachedState = memo;
        }
        State state = (State) cachedState;
        boolean doesReverse = composer.changed(state) | composer.changed(directionalConfig);
        Object cachedScope = composer.rememberedValue();
        if (doesReverse || cachedScope == empty) {
            DirectionalScope directionalScope = new DirectionalScope(state, directionalConfig);
            composer.updateRememberedValue(directionalScope);
            cachedScope = directionalScope;
        }
        // Disabled when isEnabled is false or when the extent is exactly 0.
        Modifier result = DirectionalLayout.create((DirectionalScope) cachedScope, (Orientation) orientationState.getValue(), (!this.isEnabled || directionalConfig.extent.floatValue() == 0.0f) ? false : true, isScrollAfter, this.alignment);
        composer.finishGroup(false);
        return result;
    }
}
