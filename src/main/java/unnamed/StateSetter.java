package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import tech.welvirix.thor.Activity;

/**
 * A Function0 that acts on one MutableValue chosen by caseIndex. Cases 0 to 9 write a fixed value,
 * or go through Activity.setFlag, and return Unit. Cases 10 to 15 and the default read the value
 * and return it: as fo0, as Boolean, as the result of a stored Function0, or wrapped in a uq0.
 */
public final class StateSetter implements Function0<Object> {
    public final int caseIndex;
    public final MutableValue state;

    public StateSetter(MutableValue state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        int i = this.caseIndex;
        fo0 result = null;
        Unit unit = Unit.INSTANCE;
        MutableValue mutableValue = this.state;
        switch (i) {
            case 0: {
                // Clears the state to null.
                mutableValue.setValue(null);
                return unit;
            }
            // Cases 1, 7, 8 and 9 all write FALSE, and cases 3 to 6 all write TRUE. They differ
            // only in index, so the effect depends on which case number the caller passes.
            case 1: {
                mutableValue.setValue(Boolean.FALSE);
                return unit;
            }
            case 2:
                // Delegates to Activity.setFlag with true instead of writing the state directly.
                Activity.setFlag(mutableValue, true);
                return unit;
            case 3: {
                mutableValue.setValue(Boolean.TRUE);
                return unit;
            }
            case 4: {
                mutableValue.setValue(Boolean.TRUE);
                return unit;
            }
            case 5: {
                mutableValue.setValue(Boolean.TRUE);
                return unit;
            }
            case 6: {
                mutableValue.setValue(Boolean.TRUE);
                return unit;
            }
            case 7: {
                mutableValue.setValue(Boolean.FALSE);
                return unit;
            }
            case 8: {
                mutableValue.setValue(Boolean.FALSE);
                return unit;
            }
            case 9: {
                mutableValue.setValue(Boolean.FALSE);
                return unit;
            }
            case 10: {
                // Cases 10, 11 and 15 report a null state through pj0.d and ThrowHelpers.throwNullPointer, and then return
                // null.
                fo0 value = (fo0) mutableValue.getValue();
                if (value != null) {
                    result = value;
                } else {
                    pj0.d("Required value was null.");
                    ThrowHelpers.throwNullPointer();
                }
                return result;
            }
            case 11: {
                fo0 value = (fo0) mutableValue.getValue();
                if (value != null) {
                    result = value;
                } else {
                    pj0.d("Required value was null.");
                    ThrowHelpers.throwNullPointer();
                }
                return result;
            }
            case 12: {
                Boolean value = (Boolean) mutableValue.getValue();
                // Unboxing throws NullPointerException when the state holds null. Unlike cases 10,
                // 11 and 15, this case has no explicit check.
                value.booleanValue();
                return value;
            }
            case 13:
                // The stored value must be a Function0, and it is invoked on every call. A result
                // that is not a vq0 raises ClassCastException.
                return (vq0) ((Function0) mutableValue.getValue()).invoke();
            case 14:
                // Wraps the stored Function1 in a new uq0 on each call without invoking it.
                return new uq0((Function1) mutableValue.getValue());
            case 15: {
                fo0 value = (fo0) mutableValue.getValue();
                if (value != null) {
                    result = value;
                } else {
                    pj0.d("Required value was null.");
                    ThrowHelpers.throwNullPointer();
                }
                return result;
            }
            default:
                // Every index above 15 returns the value cast to fo0 with no null check, so a null
                // state comes back as null.
                return (fo0) mutableValue.getValue();
        }
    }
}
