package app.value;

/**
 * The type that Supplier joins with Function0; Supplier declares its get().
 */
public interface ValueProvider<V> {
}
