package unnamed;

public final class ByteAddress {

    public final byte[] data;
    public final short port;

    public ByteAddress(byte[] data, short port) {
        this.data = data;
        this.port = port;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ByteAddress addr = (ByteAddress) o;
        // Only data takes part in equality and hashCode. Two addresses that differ only in port
        // are equal.
        return java.util.Arrays.equals(data, addr.data);
    }


    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(data);
    }


    @Override
    public String toString() {
        return "Address(data=" + java.util.Arrays.toString(data) +
                ", port=" + (port & 0xffff) + ")";
    }
}
