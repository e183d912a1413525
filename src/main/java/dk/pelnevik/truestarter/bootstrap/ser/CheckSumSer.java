/*
 * Converts a SimpleCheckSum to a JSON object with checkSum and algorithm string fields and back;
 * both keys are required when reading.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.update.SimpleCheckSum;

import org.json.JSONObject;

public class CheckSumSer implements Serializer<SimpleCheckSum, JSONObject> {
    @Override
    public SimpleCheckSum deserialize(JSONObject object) {
        // The constructor takes the check sum first, then the algorithm.
        return new SimpleCheckSum(object.getString("checkSum"), object.getString("algorithm"));
    }

    @Override
    public JSONObject serialize(SimpleCheckSum item) {
        return new JSONObject()
                .put("checkSum", item.getCheckSum())
                .put("algorithm", item.getAlgorithm());
    }
}
