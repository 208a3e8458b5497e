/*
 * Turns four pixel edges into a rectangle and asks the platform autofill manager to offer
 * suggestions for one region of the host's view. invoke writes the edges into the host's bounds
 * object, which is reused on every call, then passes that same object with the data's id to
 * requestAutofill.
 */
package unnamed;

import android.view.autofill.AutofillManager;

public final class AutofillRequestAction extends LambdaBase implements SuspendFunction4 {
    public final AutofillHost host;
    public final AutofillData data;

    public AutofillRequestAction(AutofillHost host, AutofillData data) {
        super(4);
        this.host = host;
        this.data = data;
    }

    @Override
    public final Object invoke(Object left, Object top, Object right, Object bottom) {
        // Each argument arrives boxed and is narrowed with intValue, so fractional or long values
        // are cut to int.
        int leftPx = ((Number) left).intValue();
        int topPx = ((Number) top).intValue();
        int rightPx = ((Number) right).intValue();
        int bottomPx = ((Number) bottom).intValue();
        host.bounds.set(leftPx, topPx, rightPx, bottomPx);

        ((AutofillManager) host.holder.manager).requestAutofill(host.view, data.id, host.bounds);
        return Unit.INSTANCE;
    }


}
