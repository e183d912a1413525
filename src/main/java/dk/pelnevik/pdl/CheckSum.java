/*
 * Expected checksum: it creates a MessageDigest for its algorithm and compares a computed digest
 * with the expected value.
 */
package dk.pelnevik.pdl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public interface CheckSum {
    MessageDigest newMessageDigest() throws NoSuchAlgorithmException;
    boolean checkSumEquals(byte[] actualCheckSum);
    String getAlgorithm();
}
