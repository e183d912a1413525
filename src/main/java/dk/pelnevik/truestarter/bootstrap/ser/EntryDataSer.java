/*
 * Converts the EntryData variants to and from JSON using an entryType tag that selects the other
 * fields: MODULE carries moduleType and, for MAIN, mainClass; LIBRARY carries a classpath array;
 * BOOTSTRAP carries one operating system name. Both methods switch on the same type, so a new
 * variant needs a case in each, otherwise it reaches the default branch and throws
 * IllegalArgumentException.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import dk.pelnevik.truestarter.bootstrap.OperatingSystem;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.BootstrapEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.EntryData;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.LibraryEntry;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.MainModule;
import dk.pelnevik.truestarter.bootstrap.metadata.entry.ModuleEntry;

import java.util.Set;

import org.json.JSONObject;

public class EntryDataSer implements Serializer<EntryData, JSONObject> {
    private final EnumSer<OperatingSystem> enumSer = new EnumSer<>(OperatingSystem.class);
    private final SetSer<String, String, Set<String>> strSer = SetSer.ofLinkedHashSet(new StringSer());

    @Override
    public EntryData deserialize(JSONObject object) {
        // valueOf throws IllegalArgumentException for an unknown tag before the switch runs, so
        // the default branch is reached only by a constant that has no case.
        EntryData.EntryType entryType = EntryData.EntryType.valueOf(object.getString("entryType"));
        switch (entryType) {
            case MODULE: {
                ModuleEntry.ModuleType moduleType = ModuleEntry.ModuleType.valueOf(object.getString("moduleType"));
                // Only MAIN is handled; any other module type throws.
                if(moduleType == ModuleEntry.ModuleType.MAIN) {
                    return new MainModule(object.getString("mainClass"));
                }

                throw new IllegalArgumentException("Unknown module type: " + moduleType);
            }

            // The classpath array is read into a LinkedHashSet, keeping its order and dropping
            // duplicates.
            case LIBRARY: return new LibraryEntry(strSer.deserialize(object.getJSONArray("classpath")));

            case BOOTSTRAP: return new BootstrapEntry(enumSer.deserialize(object.getString("operatingSystem")));

            default: {
                throw new IllegalArgumentException("Unknown entry: " + entryType);
            }
        }
    }

    @Override
    public JSONObject serialize(EntryData item) {
        JSONObject object = new JSONObject();
        object.put("entryType", item.getEntryType().name());

        switch (item.getEntryType()) {
            case MODULE: {
                // The casts assume the reported type matches the class, so an item reporting
                // MODULE that is not a ModuleEntry fails with ClassCastException.
                ModuleEntry.ModuleType moduleType = ((ModuleEntry) item).getModuleType();
                object.put("moduleType", moduleType.name());

                if(moduleType == ModuleEntry.ModuleType.MAIN) {
                    object.put("mainClass", ((MainModule) item).getMainClass());
                    return object;
                }

                throw new IllegalArgumentException("Unknown module type: " + moduleType);
            }

            case LIBRARY: {
                object.put("classpath", strSer.serialize(((LibraryEntry) item).getClasspath()));
                return object;
            }

            case BOOTSTRAP: {
                object.put("operatingSystem", enumSer.serialize(((BootstrapEntry) item).getOperatingSystem()));
                return object;
            }

            default: {
                throw new IllegalArgumentException("Unknown entry: " + item.getEntryType());
            }
        }
    }
}
