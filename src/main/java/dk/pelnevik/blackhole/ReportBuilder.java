package dk.pelnevik.blackhole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fluent builder for a Report. Metadata entries accumulate over addMetadata calls.
 */
public class ReportBuilder {
    private final Map<String, String> metadata = new HashMap<>();
    private String product;
    private List<String> lines = new ArrayList<>();

    public ReportBuilder product(String product) {
        this.product = product;
        return this;
    }

    public ReportBuilder lines(List<String> lines) {
        this.lines = lines;
        return this;
    }

    public ReportBuilder addMetadata(Map<String, String> metadata) {
        this.metadata.putAll(metadata);
        return this;
    }

    /**
     * Report rejects a null product or lines.
     */
    public Report build() {
        return new Report(product, lines, metadata);
    }
}
