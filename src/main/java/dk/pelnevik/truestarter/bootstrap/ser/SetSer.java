/*
 * Converts a set to a JSON array by running each element through an element serializer, and back
 * into a set made by the supplied factory, so the caller chooses the concrete set type.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONArray;

public class SetSer<K, V, S extends Set<K>> implements Serializer<Set<K>, JSONArray> {
    private final Serializer<K, V> serializer;
    private final Supplier<S> setSupplier;

    public SetSer(Serializer<K, V> serializer, Supplier<S> setSupplier) {
        this.serializer = serializer;
        this.setSupplier = setSupplier;
    }

    @SuppressWarnings("unchecked")
    @Override
    public S deserialize(JSONArray object) {
        S data = setSupplier.get();
        for (Object o : object) {
            // The unchecked cast assumes each array element already has the element serializer's
            // input type, such as String or JSONObject; a mismatch throws ClassCastException when
            // that serializer is called.
            data.add(serializer.deserialize((V) o));
        }

        return data;
    }

    @Override
    public JSONArray serialize(Set<K> item) {
        JSONArray array = new JSONArray();
        for (K k : item) {
            array.put(serializer.serialize(k));
        }
        return array;
    }

    public static <K, V> SetSer<K, V, Set<K>> ofLinkedHashSet(Serializer<K, V> serializer) {
        return new SetSer<>(serializer, LinkedHashSet::new);
    }
}
