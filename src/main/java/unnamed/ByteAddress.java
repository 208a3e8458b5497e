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
        // Data and port both take part in equality and hashCode, so two endpoints on one host
        // stay apart.
        return port == addr.port && java.util.Arrays.equals(data, addr.data);
    }


    @Override
    public int hashCode() {
        return 31 * java.util.Arrays.hashCode(data) + port;
    }


    @Override
    public String toString() {
        return "Address(data=" + java.util.Arrays.toString(data) +
                ", port=" + (port & 0xffff) + ")";
    }
}
