/*
 * Identity serializer: both methods return the given string unchanged, so string map keys pass
 * through as they are.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

public class StringSer implements Serializer<String, String> {

    @Override
    public String deserialize(String object) {
        return object;
    }

    @Override
    public String serialize(String item) {
        return item;
    }
}
