/*
 * Two-argument composable function object whose body depends on switchIndex, which is fixed by the
 * constructor used: the first constructor sets 0 and the second sets 1. With index 0 it calls
 * CompositionLocals.a inside a replace group, passing content, state.k and contentState. With any
 * other index it passes content and contentState to state.a with flags rv.M(1).
 */
package unnamed;

public final class ComposableLambda extends zn0 implements ld0 {
    public final int switchIndex;
    public final js state;
    public final ld0 contentState;
    public final s6 content;

    public ComposableLambda(s6 content, js state, ld0 contentState) {
        super(2);
        this.switchIndex = 0;
        this.content = content;
        this.state = state;
        this.contentState = contentState;
    }

    @Override
    public final Object h(Object p1, Object p2) {
        p92 unit = p92.a;
        s6 content = this.content;
        js state = this.state;
        ld0 contentState = this.contentState;
        switch (this.switchIndex) {
            case 0: {
                Composer composer = (Composer)p1;
                // n holds the change flags passed as p2, and p2 must be a Number.
                int n = ((Number)p2).intValue();
                // When the low two bits of p2 equal 2, composer.shouldExecute gets false; if it returns false,
                // composer.skipToGroupEnd() runs instead of the content.
                if (composer.shouldExecute(n & 1, (n & 3) != 2)) {
                    composer.startReplaceGroup(866651995);
                    CompositionLocals.a(content, state.k, contentState, composer, 0);
                    composer.endGroup(false);
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
        // Reached for any switchIndex other than 0; the cast still throws if p2 is not a Number,
        // but its value is never read.
        Composer composer = (Composer)p1;
        ((Number)p2).intValue();
        state.a(content, contentState, composer, rv.M(1));
        return unit;
    }

    /**
     * The trailing int is never read; apart from switchIndex, only the parameter order differs
     * from the first constructor.
     */
    public ComposableLambda(js state, s6 content, ld0 contentState, int ignored) {
        super(2);
        this.switchIndex = 1;
        this.state = state;
        this.content = content;
        this.contentState = contentState;
    }
}
