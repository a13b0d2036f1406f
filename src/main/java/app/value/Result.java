package app.value;

/**
 * Combines ChatApi with kotlin.Function under one type and adds no members.
 */
public interface Result<R> extends ChatApi<R>, kotlin.Function<R> {
}
