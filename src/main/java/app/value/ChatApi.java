package app.value;

/**
 * The type that Result joins with kotlin.Function; it adds no members.
 */
public interface ChatApi<R> {
}
