/*
 * Converts a map by running each key through a string serializer and each value through its own
 * serializer, building a fresh HashMap in both directions.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import java.util.HashMap;
import java.util.Map;

public class MapSer<K, V, R> implements Serializer<Map<K, V>, Map<String, R>> {
    private final Serializer<K, String> keySer;
    private final Serializer<V, R> valueSer;

    public MapSer(Serializer<K, String> keySer, Serializer<V, R> valueSer) {
        this.keySer = keySer;
        this.valueSer = valueSer;
    }

    @Override
    public Map<K, V> deserialize(Map<String, R> object) {
        // In either direction, two keys that convert to the same result overwrite each other, the
        // later one in iteration order winning, and HashMap keeps no entry order.
        Map<K, V> ret = new HashMap<>();

        for(Map.Entry<String, R> entry : object.entrySet()) {
            K key = keySer.deserialize(entry.getKey());
            V value = valueSer.deserialize(entry.getValue());
            ret.put(key, value);
        }

        return ret;
    }

    @Override
    public Map<String, R> serialize(Map<K, V> item) {
        Map<String, R> ret = new HashMap<>();

        for(Map.Entry<K, V> kvEntry : item.entrySet()) {
            String key = keySer.serialize(kvEntry.getKey());
            R value = valueSer.serialize(kvEntry.getValue());
            ret.put(key, value);
        }

        return ret;
    }
}
