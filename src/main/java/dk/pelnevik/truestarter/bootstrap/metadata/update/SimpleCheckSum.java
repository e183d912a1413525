package dk.pelnevik.truestarter.bootstrap.metadata.update;

import dk.pelnevik.pdl.CheckSum;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Objects;

/**
 * A checksum given as hex text with the name of its digest algorithm, e.g. "SHA-1".
 */
public class SimpleCheckSum implements CheckSum {
    private final String checkSum;
    private final String algorithm;

    public SimpleCheckSum(String checkSum, String algorithm) {
        this.checkSum = Objects.requireNonNull(checkSum, "checkSum");
        this.algorithm = Objects.requireNonNull(algorithm, "algorithm");
    }

    public String getCheckSum() {
        return checkSum;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public MessageDigest newMessageDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    /**
     * Compares the digest's hex form with the stored text, ignoring case.
     */
    @Override
    public boolean checkSumEquals(byte[] actualCheckSum) {
        // Zero-padded to two hex digits a byte, so leading zero bytes are kept.
        String hex = String.format("%0" + actualCheckSum.length * 2 + "x", new BigInteger(1, actualCheckSum));
        return checkSum.equalsIgnoreCase(hex);
    }

    /**
     * The hex text is compared ignoring case, so "AB" and "ab" of one algorithm are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SimpleCheckSum that = (SimpleCheckSum) o;
        return checkSum.equalsIgnoreCase(that.checkSum) &&
                algorithm.equals(that.algorithm);
    }

    @Override
    public int hashCode() {
        return Objects.hash(checkSum.toLowerCase(Locale.ROOT), algorithm);
    }
}
