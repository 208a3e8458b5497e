/*
 * Two choices of strategy, named Lsq2 and Impulse.
 */
package unnamed;

public enum VelocityTrackerStrategy {
    Lsq2,
    Impulse
}
