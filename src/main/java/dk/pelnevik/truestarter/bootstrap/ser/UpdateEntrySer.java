/*
 * Converts an UpdateEntry to and from JSON with an "id" string, an "items" array of download items
 * and an "entryData" object. Items go through a SetSer from the ofLinkedHashSet factory wrapping
 * DownloadItemSer, and entry data goes through EntryDataSer. Both are created once in the
 * constructor.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.metadata.entry.UpdateEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.update.DownloadItem;

import java.util.Set;

import org.json.JSONObject;

public class UpdateEntrySer implements Serializer<UpdateEntry, JSONObject> {
    private final SetSer<DownloadItem, JSONObject, Set<DownloadItem>> itemSer;
    private final EntryDataSer dataSer;

    public UpdateEntrySer() {
        this.itemSer = SetSer.ofLinkedHashSet(new DownloadItemSer());
        this.dataSer = new EntryDataSer();
    }

    @Override
    public UpdateEntry deserialize(JSONObject object) {
        // A missing "id", "items" or "entryData" key, or a value of the wrong JSON type, makes the
        // org.json getter throw JSONException.
        return new UpdateEntry(
                object.getString("id"),
                itemSer.deserialize(object.getJSONArray("items")),
                dataSer.deserialize(object.getJSONObject("entryData"))
        );
    }

    @Override
    public JSONObject serialize(UpdateEntry item) {
        return new JSONObject()
                .put("id", item.getId())
                .put("items", itemSer.serialize(item.getItems()))
                .put("entryData", dataSer.serialize(item.getEntryData()));
    }
}
