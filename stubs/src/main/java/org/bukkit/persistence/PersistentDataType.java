// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.persistence;

/** Only the stored types the plug-in uses; each stores its Java value as is. */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new Simple<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new Simple<>(Integer.class);
    PersistentDataType<Double, Double> DOUBLE = new Simple<>(Double.class);
    PersistentDataType<String, String> STRING = new Simple<>(String.class);

    Class<C> getComplexType();

    record Simple<T>(Class<T> type) implements PersistentDataType<T, T> {
        @Override public Class<T> getComplexType() { return type; }
    }
}
