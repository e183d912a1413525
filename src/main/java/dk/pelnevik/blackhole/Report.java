/*
 * Holds a product name, a list of lines and a string map to be sent as a report. The constructor
 * rejects null for each field, so equals and hashCode can call the fields directly without null
 * checks.
 */
package dk.pelnevik.blackhole;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Report {
    private final String product;
    private final List<String> lines;
    private final Map<String, String> metadata;

    public Report(String product, List<String> lines, Map<String, String> metadata) {
        this.product = Objects.requireNonNull(product, "product");
        // The list and the map are kept as given, not copied, so later changes by the caller show
        // through the getters and change equals and hashCode.
        this.lines = Objects.requireNonNull(lines, "lines");
        this.metadata = Objects.requireNonNull(metadata, "metadata");
    }

    public String getProduct() {
        return product;
    }

    public List<String> getLines() {
        return lines;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Report report = (Report) o;
        return product.equals(report.product) &&
                lines.equals(report.lines) &&
                metadata.equals(report.metadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, lines, metadata);
    }
}
