/*
 * Immutable error reply for a remote address, written out as a bencoded dictionary. encode emits
 * key t with the transaction id, y with "e", and e with a two-item list of the code and the
 * message bytes; id is returned by getId but not written. equals, hashCode and toString treat the
 * byte arrays by content, so two replies holding different array objects with the same bytes are
 * equal.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public final class KrpcError implements QueryPayload {
    public final InetSocketAddress address;
    public final byte[] id;
    public final byte[] transactionId;
    public final int code;
    public final byte[] message;

    public KrpcError(
            InetSocketAddress address, byte[] id,
            byte[] transactionId, int code, byte[] message
    ) {
        this.address = address;
        this.id = id;
        this.transactionId = transactionId;
        this.code = code;
        this.message = message;
    }

    @Override
    public byte[] getId() {
        return this.id;
    }

    @Override
    public byte[] getTransactionId() {
        return this.transactionId;
    }

    @Override
    public void encode(Output out) {
        // LinkedHashMap hands the keys to Bencode.write in insertion order t, y, e.
        LinkedHashMap<String, Value> response = new LinkedHashMap<>();
        response.put("t", new BytesValue(this.transactionId));
        response.put("y", StringValues.of("e"));
        // The error body is a list of exactly two values, [code, message].
        List<Value> errorList = kotlin.collections.CollectionsKt.listOf(new Value[]{new IntValue(this.code), new BytesValue(this.message)});
        response.put("e", new ListValue(errorList));
        Bencode.write(response, out);
    }


    @Override
    public InetSocketAddress getAddress() {
        return this.address;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof KrpcError)) {
            return false;
        } else {
            KrpcError error = (KrpcError) other;
            // address goes through Objects.equals, while the three arrays go through Arrays.equals
            // so content, not identity, decides.
            if (!Objects.equals(this.address, error.address)) {
                return false;
            } else if (!Arrays.equals(this.id, error.id)) {
                return false;
            } else if (!Arrays.equals(this.transactionId, error.transactionId)) {
                return false;
            } else if (this.code != error.code) {
                return false;
            } else {
                return Arrays.equals(this.message, error.message);
            }
        }
    }


    @Override
    public int hashCode() {
        // Folds address, id, transaction id and code in with multiplier 31, then adds the
        // message's content hash; address must be non-null here or hashCode throws, although
        // equals tolerates a null address.
        int result = this.address.hashCode() * 31;
        result = Utils.hashArray(this.id, result, 31);
        result = Utils.hashArray(this.transactionId, result, 31);
        result = Utils.hashInt(this.code, result, 31);
        return Arrays.hashCode(this.message) + result;
    }


    @Override
    public String toString() {
        // Arrays.toString prints each array as a list of signed byte values, for example [1, -2].
        String idText = Arrays.toString(this.id);
        String tidText = Arrays.toString(this.transactionId);
        String messageText = Arrays.toString(this.message);
        return "Error(address=" + this.address + ", id=" + idText + ", tid=" + tidText + ", code=" + this.code + ", message=" + messageText + ")";
    }
}
