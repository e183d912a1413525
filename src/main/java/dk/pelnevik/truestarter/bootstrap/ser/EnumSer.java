/*
 * Maps an enum constant to its declared name and back with Enum.valueOf, which is case-sensitive
 * and throws IllegalArgumentException for a name with no constant.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

public class EnumSer<T extends Enum<T>> implements Serializer<T, String> {
    private final Class<T> clz;

    public EnumSer(Class<T> clz) {
        this.clz = clz;
    }

    @Override
    public T deserialize(String object) {
        return Enum.valueOf(clz, object);
    }

    @Override
    public String serialize(T item) {
        return item.name();
    }
}
