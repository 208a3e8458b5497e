package unnamed;

/**
 * An op whose a() yields a long chosen by kind. Kind 0 treats value as a b00 node and tries up to
 * three sources in turn. Every other kind reads field c of a vk1.
 */
public final class LongProvider implements op {

    public final int kind;
    public final Object value;

    public LongProvider(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final long a() {
        int kind = this.kind;
        Object value = this.value;
        switch (kind) {
            case 0:
                b00 node = (b00) value;
                long result = node.A.a();
                // A result of 16 is passed over. If node.A and the configuration both give 16, the
                // value from fu.a is returned, even when that is also 16.
                if (result != 16) {
                    return result;
                }
                qk1 configuration = (qk1) jw0.k(node, tk1.a);
                // A null configuration skips straight to the fu.a lookup.
                if (configuration != null) {
                    long configuredColor = configuration.a;
                    if (configuredColor != 16) {
                        return configuredColor;
                    }
                }
                return ((lp) jw0.k(node, fu.a)).a;
            default:
                return ((vk1) value).c;
        }
    }
}
