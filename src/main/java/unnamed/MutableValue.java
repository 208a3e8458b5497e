package unnamed;

/**
 * A State whose value can also be written through setValue.
 */
public interface MutableValue extends State {

    void setValue(Object value);
}
