/*
 * Records the outcome of one checksum check: the CheckSum used, the digest computed over the
 * downloaded bytes, and whether the two matched.
 */
package dk.pelnevik.pdl;

import java.util.Arrays;
import java.util.Objects;

public class CheckSumResult {
    private final CheckSum checkSum;
    /**
     * The array is stored and returned as it is, without a copy.
     */
    private final byte[] downloadedCheckSum;
    private final boolean valid;

    public CheckSumResult(CheckSum checkSum, byte[] downloadedCheckSum, boolean valid) {
        this.checkSum = Objects.requireNonNull(checkSum, "checkSum");
        this.downloadedCheckSum = Objects.requireNonNull(downloadedCheckSum, "downloadedCheckSum");
        this.valid = valid;
    }

    public CheckSum getCheckSum() {
        return checkSum;
    }

    public byte[] getDownloadedCheckSum() {
        return downloadedCheckSum;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CheckSumResult that = (CheckSumResult) o;
        // Arrays.equals compares the contents of the arrays, where plain equals on arrays would
        // compare only their identity.
        return valid == that.valid &&
                checkSum.equals(that.checkSum) &&
                Arrays.equals(downloadedCheckSum, that.downloadedCheckSum);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(checkSum, valid);
        // The array hash is mixed in separately through Arrays.hashCode, because Objects.hash
        // would use the array's identity hash and so would disagree with equals.
        result = 31 * result + Arrays.hashCode(downloadedCheckSum);
        return result;
    }
}
