/*
 * Maps BranchData to a JSON object whose branches key holds an array of branch-name strings.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.update.BranchData;

import java.util.Set;

import org.json.JSONObject;

public class BranchDataSer implements Serializer<BranchData, JSONObject> {
    /**
     * A LinkedHashSet keeps the array's order of branches and drops repeated names.
     */
    private final SetSer<String, String, Set<String>> ser =
            SetSer.ofLinkedHashSet(new StringSer());

    @Override
    public BranchData deserialize(JSONObject object) {
        return new BranchData(ser.deserialize(object.getJSONArray("branches")));
    }

    @Override
    public JSONObject serialize(BranchData item) {
        return new JSONObject()
                .put("branches", ser.serialize(item.getBranches()));
    }
}
