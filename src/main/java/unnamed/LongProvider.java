package unnamed;

public final class LongProvider implements op {

    public final int kind;
    public final Object value;

    public LongProvider(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * For kind 0, a result of 16 falls through to the tk1.a local and then to fu.a. The last
     * lookup is returned as is, even when it is 16. Every other kind reads vk1.c.
     */
    @Override
    public final long a() {
        int kind = this.kind;
        Object value = this.value;
        switch (kind) {
            case 0:
                b00 source = (b00) value;
                long result = source.A.a();
                if (result != 16) {
                    return result;
                }
                qk1 local = (qk1) jw0.k(source, tk1.a);
                if (local != null) {
                    long localValue = local.a;
                    if (localValue != 16) {
                        return localValue;
                    }
                }
                return ((lp) jw0.k(source, fu.a)).a;
            default:
                return ((vk1) value).c;
        }
    }
}
