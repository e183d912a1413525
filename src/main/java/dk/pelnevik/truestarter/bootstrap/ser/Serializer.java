/*
 * Two-way contract for the converters: deserialize turns the stored form J into T, and serialize
 * turns T back into J.
 */
package dk.pelnevik.truestarter.bootstrap.ser;

public interface Serializer<T, J> {
    T deserialize(J object);

    J serialize(T item);
}
