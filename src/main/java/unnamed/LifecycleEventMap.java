/*
 * Maps each bs0 ordinal to a switch case number: 1 through 4 for ON_START, ON_STOP, ON_RESUME and
 * ON_PAUSE, and 0 for every other event.
 */
package unnamed;

public abstract class LifecycleEventMap {
    // Ordinal-to-case table for switches over lifecycle events
    public static final int[] $SwitchMap$unnamed$bs0;

    static {
        int[] map = new int[bs0.values().length];
        // Each entry is set in its own try, so a missing constant leaves only that entry at 0.
        try {
            map[bs0.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[bs0.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[bs0.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[bs0.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$bs0 = map;
    }
}
