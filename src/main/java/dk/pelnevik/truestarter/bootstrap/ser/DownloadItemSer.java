/*
 * Converts DownloadItem to and from JSON, passing the check sums to a set serializer over
 * CheckSumSer and the optional predicate to DownloadPredicateSer. Coordinates travel as a single
 * string and are rebuilt with MavenCoordinates.wrap.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadPredicate;
import dk.pelnevik.truestarter.bootstrap.metadata.update.MavenCoordinates;
import dk.pelnevik.truestarter.bootstrap.metadata.update.SimpleCheckSum;

import java.util.Set;

import org.json.JSONObject;

public class DownloadItemSer implements Serializer<DownloadItem, JSONObject> {
    private final SetSer<SimpleCheckSum, JSONObject, Set<SimpleCheckSum>> sumSer =
            SetSer.ofLinkedHashSet(new CheckSumSer());
    private final DownloadPredicateSer predicateSer = new DownloadPredicateSer();

    @Override
    public DownloadItem deserialize(JSONObject object) {
        DownloadPredicate predicate = null;
        // Without the key the item gets a null predicate, which DownloadItem reports as an empty
        // Optional; serialize then omits the key again, so a round trip keeps its absence.
        if(object.has("downloadPredicate")) {
            predicate = predicateSer.deserialize(object.getJSONObject("downloadPredicate"));
        }
        // Missing coordinates, repoId, checkSums or size make the JSON getters throw
        // JSONException.
        return new DownloadItem(
                MavenCoordinates.wrap(object.getString("coordinates")),
                object.getString("repoId"),
                sumSer.deserialize(object.getJSONArray("checkSums")),
                object.getLong("size"),
                predicate
        );
    }

    @Override
    public JSONObject serialize(DownloadItem item) {
        JSONObject object = new JSONObject()
                .put("coordinates", item.getCoordinates().getCoordinates())
                .put("repoId", item.getRepoId())
                .put("checkSums", sumSer.serialize(item.getCheckSums()))
                .put("size", item.getSize());

        if(item.getDownloadPredicate().isPresent()) {
            object.put("downloadPredicate", predicateSer.serialize(item.getDownloadPredicate().get()));
        }

        return object;
    }
}
