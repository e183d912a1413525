/*
 * Input stream wrapper that feeds every byte read into one MessageDigest per CheckSum, so all the
 * checksums are computed in a single pass over the data. The digests are created in the
 * constructor, and the caller reads them through getDigests once the stream has been consumed.
 */
package dk.pelnevik.pdl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MultiDigestInputStream extends FilterInputStream {
    private final Map<CheckSum, MessageDigest> digests;

    protected MultiDigestInputStream(InputStream in, Set<CheckSum> checkSums) throws NoSuchAlgorithmException {
        super(Objects.requireNonNull(in, "in"));
        Objects.requireNonNull(checkSums, "checkSums");
        // With no checksums the map is empty, so reads pass through without any hashing.
        if (checkSums.isEmpty()) {
            this.digests = Collections.emptyMap();
        } else {
            this.digests = new HashMap<>(checkSums.size());
            for (CheckSum checkSum : checkSums) {
                // newMessageDigest may throw NoSuchAlgorithmException, which stops construction.
                digests.put(checkSum, checkSum.newMessageDigest());
            }
        }

    }

    @Override
    public int read() throws IOException {
        int read = super.read();
        if (read > -1) {
            for (MessageDigest value : digests.values()) {
                // The int from read holds a single byte from 0 to 255, and the cast keeps its low
                // eight bits.
                value.update((byte) read);
            }
        }
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = super.read(b, off, len);
        if (read > -1) {
            for (MessageDigest value : digests.values()) {
                // Only the bytes actually read, from off to off plus read, are hashed, not the
                // whole buffer.
                value.update(b, off, read);
            }
        }

        return read;
    }

    public Map<CheckSum, MessageDigest> getDigests() {
        // The map view is read-only, but the MessageDigest objects in it are live, so calling
        // digest() on them completes and resets them.
        return Collections.unmodifiableMap(digests);
    }

    public static MultiDigestInputStream of(InputStream in, Set<CheckSum> checkSums) throws NoSuchAlgorithmException {
        return new MultiDigestInputStream(in, checkSums);
    }
}
