package unnamed;

/**
 * Declaration order fixes each constant's ordinal.
 */
public enum CongestionAlgorithm {
    Lsq2,
    Impulse
}
