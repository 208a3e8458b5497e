package unnamed;

/**
 * One class serves two restart lambdas, and switchIndex picks the branch. Each field is cast to a
 * different type in each branch.
 */
public final class ContentLambda implements ld0 {
    public final int debugMode;
    public final int switchIndex;
    public final Object target;
    public final Object actualFailure;
    public final Object msg;
    public final Object requestId;
    public final Object socketAddressOfResponder;

    public ContentLambda(Object target, Object requestId, Object msg, Object actualFailure, Object socketAddressOfResponder, int debugMode, int switchIndex) {
        this.switchIndex = switchIndex;
        this.target = target;
        this.requestId = requestId;
        this.msg = msg;
        this.actualFailure = actualFailure;
        this.socketAddressOfResponder = socketAddressOfResponder;
        this.debugMode = debugMode;
    }

    @Override
    public final Object h(Object p1, Object p2) {
        p92 a = p92.a;
        Object object2 = this.socketAddressOfResponder;
        int debugMode = this.debugMode;
        Object object4 = this.requestId;
        Object object5 = this.target;
        switch (this.switchIndex) {
            // Branch 0 calls MaterialTheme.a again with the five captured values.
            case 0: {
                ColorScheme scope = (ColorScheme)object5;
                cz0 it = (cz0)object4;
                vr1 msg = (vr1)this.msg;
                j82 view = (j82)this.actualFailure;
                ComposableLambdaImpl modifier = (ComposableLambdaImpl)object2;
                Composer composer = (Composer)p1;
                int n = 1;
                ((Integer)p2).intValue();
                // The flags are debugMode with bit 0 forced on. p2 must be an Integer or the cast
                // throws, but its value is unused.
                n = rv.M(debugMode | n);
                MaterialTheme.a(scope, it, msg, view, modifier, composer, n);
                return a;
            }
            // Every other switchIndex calls nu1.d, passing msg and actualFailure uncast.
            default: {
                x62 view2 = (x62)object5;
                v62 pagerState = (v62)object4;
                ew1 content = (ew1)object2;
                Composer composer = (Composer)p1;
                ((Integer)p2).intValue();
                int n2 = rv.M(debugMode | 1);
                nu1.d(view2, pagerState, this.msg, this.actualFailure, content, composer, n2);
                return a;
            }
        }
    }
}
