/*
 * Mutable holder pairing a key string with a value string, both public and unchecked.
 */
package unnamed;

public final class KeyValue {

    public String value;

    public String key;
}
