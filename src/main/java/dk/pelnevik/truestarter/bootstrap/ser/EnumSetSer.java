/*
 * Converts an EnumSet to a JSON array of its constants and back, reading each element with
 * JSONArray.getEnum.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

import java.util.EnumSet;

import org.json.JSONArray;

public class EnumSetSer<T extends Enum<T>> implements Serializer<EnumSet<T>, JSONArray> {
    private final Class<T> enumClz;

    public EnumSetSer(Class<T> enumClz) {
        this.enumClz = enumClz;
    }

    @Override
    public EnumSet<T> deserialize(JSONArray object) {
        EnumSet<T> enumSet = EnumSet.noneOf(enumClz);
        for(int i = 0; i < object.length(); i++) {
            // getEnum throws JSONException when an element does not name a constant; repeated
            // names merge in the set.
            enumSet.add(object.getEnum(enumClz, i));
        }

        return enumSet;
    }

    @Override
    public JSONArray serialize(EnumSet<T> item) {
        JSONArray array = new JSONArray();

        for(T t : item) {
            // EnumSet iterates in declaration order, so the array lists constants in that order.
            array.put(t);
        }

        return array;
    }
}
