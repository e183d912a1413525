/*
 * Compares a subclass-supplied digest with another by exact bytes; two nulls match.
 */
package dk.pelnevik.pdl;

import java.util.Arrays;

public abstract class SimpleCheckSum implements CheckSum {
    protected abstract byte[] getCheckSum();

    @Override
    public boolean checkSumEquals(byte[] other) {
        return Arrays.equals(getCheckSum(), other);
    }
}
