/*
 * Flow collector that writes each emitted value into an mf1 state and returns p92.a at once,
 * without suspending. Both kind branches behave the same.
 */
package unnamed;

public final class StateCollector implements t90 {
    public final int kind;
    public final mf1 state;

    public StateCollector(mf1 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object m(Object value, xu continuation) {
        p92 unit = p92.a;
        mf1 state = this.state;
        switch (this.kind) {
            case 0: {
                state.setValue(value);
                return unit;
            }
            default: {
                state.setValue(value);
                return unit;
            }
        }
    }
}
