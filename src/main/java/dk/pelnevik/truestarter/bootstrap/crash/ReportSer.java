/*
 * Turns a Report into a JSON object with product, lines and metadata keys. Reading a report back
 * is not supported and always throws.
 */
package dk.pelnevik.truestarter.bootstrap.crash;

import dk.pelnevik.blackhole.Report;
import dk.pelnevik.truestarter.bootstrap.ser.Serializer;

import org.json.JSONObject;

public class ReportSer implements Serializer<Report, JSONObject> {
    @Override
    public Report deserialize(JSONObject object) {
        throw new UnsupportedOperationException("Can't read report object");
    }

    @Override
    public JSONObject serialize(Report item) {
        return new JSONObject()
                .put("product", item.getProduct())
                .put("lines", item.getLines())
                .put("metadata", item.getMetadata());
    }
}
