package app.value;

public interface Supplier<V> extends ValueProvider<V>, kotlin.jvm.functions.Function0<V> {
    /**
     * Single value accessor shared by ValueProvider and u6.a_2.
     */
    V get();
}
