package app.value;

public interface Supplier<V> extends ValueProvider<V>, u6.a_2<V> {
    /**
     * Single value accessor shared by ValueProvider and u6.a_2.
     */
    V get();
}
