package unnamed;

/**
 * One class serves two restart lambdas, and switchIndex picks the branch. Each field is cast to a
 * different type in each branch.
 */
public final class ContentLambda implements ld0 {
    public final int changed;
    public final int switchIndex;
    public final Object first;
    public final Object fourth;
    public final Object third;
    public final Object second;
    public final Object content;

    public ContentLambda(Object first, Object second, Object third, Object fourth, Object content, int changed, int switchIndex) {
        this.switchIndex = switchIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object h(Object p1, Object p2) {
        p92 a = p92.a;
        Object object2 = this.content;
        int changed = this.changed;
        Object object4 = this.second;
        Object object5 = this.first;
        switch (this.switchIndex) {
            // Branch 0 calls MaterialTheme.a again with the five captured values.
            case 0: {
                ColorScheme colorScheme = (ColorScheme)object5;
                cz0 second = (cz0)object4;
                vr1 third = (vr1)this.third;
                j82 fourth = (j82)this.fourth;
                ComposableLambdaImpl content = (ComposableLambdaImpl)object2;
                Composer composer = (Composer)p1;
                int n = 1;
                ((Integer)p2).intValue();
                // The flags are changed with bit 0 forced on. p2 must be an Integer or the cast
                // throws, but its value is unused.
                n = rv.M(changed | n);
                MaterialTheme.a(colorScheme, second, third, fourth, content, composer, n);
                return a;
            }
            // Every other switchIndex calls nu1.d, passing third and fourth uncast.
            default: {
                x62 first = (x62)object5;
                v62 second = (v62)object4;
                ew1 content = (ew1)object2;
                Composer composer = (Composer)p1;
                ((Integer)p2).intValue();
                int n2 = rv.M(changed | 1);
                nu1.d(first, second, this.third, this.fourth, content, composer, n2);
                return a;
            }
        }
    }
}
