// Stand-in for the launcher that the bootstrap downloads and starts; the real one can't be had
// here. It writes the arguments, classpath and system properties it was started with to
// launcher-started.txt in its working directory (the launcher root), then exits. It writes a file
// because the bootstrap exits right after starting it.

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubLauncher {
    public static void main(String[] args) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("arguments: " + Arrays.toString(args));
        lines.add("classpath: " + System.getProperty("java.class.path"));
        lines.add("system properties:");
        for (Map.Entry<Object, Object> property : new TreeMap<>(System.getProperties()).entrySet()) {
            lines.add(property.getKey() + "=" + property.getValue());
        }
        Files.write(Paths.get("launcher-started.txt"), lines, StandardCharsets.UTF_8);
    }
}
