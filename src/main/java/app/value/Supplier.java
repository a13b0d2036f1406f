/*
 * Supplier exposing get() as both ValueProvider and Kotlin Function0.
 */
package app.value;

public interface Supplier<V> extends ValueProvider<V>, kotlin.jvm.functions.Function0<V> {
    /**
     * Single value accessor.
     */
    V get();
}
