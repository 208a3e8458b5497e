/*
 * At class load, builds a stack trace element named after gg2 and looks up the canonical names of
 * bg and of this class, using a fixed Kotlin class name in place of any lookup that fails. marker
 * is set to 0.
 */
package unnamed;

public abstract class CoroutineDebugInfo {
    public static final int marker;

    static {
        marker = 0;
        Throwable exception = new Exception();
        String simpleName = gg2.class.getSimpleName();
        // Frame 0 of a fresh exception supplies the file name and line number copied into the new
        // element.
        StackTraceElement stackTraceElement = exception.getStackTrace()[0];
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
        Object canonicalName;
        try {
            canonicalName = bg.class.getCanonicalName();
        } catch (Throwable e) {
            // The lookup error is held in zj1 instead of being thrown, so class initialization
            // goes on.
            canonicalName = new zj1(e);
        }
        // Fall back to the known class name when the lookup failed
        String baseContinuationImplClassName = (String) (ak1.a(canonicalName) != null
                ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : canonicalName);
        Object ownCanonicalName;
        try {
            ownCanonicalName = CoroutineDebugInfo.class.getCanonicalName();
        } catch (Throwable e) {
            ownCanonicalName = new zj1(e);
        }
        String stackTraceRecoveryClassName = (String) (ak1.a(ownCanonicalName) != null
                ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : ownCanonicalName);
    }
}
