package unnamed;

import kotlin.ResultKt;

/**
 * Static members that the decompiled bodies share under one name; each stands on its own.
 */
public final class tv {

    private tv() {
    }

    /**
     * Rethrows the exception of a failed resumption (Result.throwOnFailure).
     */
    public static void c0(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
