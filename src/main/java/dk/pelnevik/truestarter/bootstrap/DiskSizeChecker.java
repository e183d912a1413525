package dk.pelnevik.truestarter.bootstrap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DiskSizeChecker {
    /**
     * 1,048,576 bytes. MIB_32 is 33,554,432 bytes.
     */
    public static final long MIB_1 = 1024 * 1024;
    public static final long MIB_32 = 32 * MIB_1;

    public static void checkSize(Path path, long required) throws IOException {
        long usableSpace = Files.getFileStore(path).getUsableSpace();
        // Usable space exactly equal to the required amount passes.
        if (usableSpace < required) {
            throw new NotEnoughSpaceException(required, usableSpace);
        }
    }

    /**
     * Checks the file store of a fresh temp directory named with the prefix, which is removed
     * again afterwards.
     */
    public static void checkTempSize(String prefix, long required) throws IOException {
        Path directory = Files.createTempDirectory(prefix);
        try {
            checkSize(directory, required);
        } finally {
            Files.delete(directory);
        }
    }
}
