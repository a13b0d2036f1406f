package app.value;

/**
 * Combines ChatApi with j6.b_2 under one type and adds no members.
 */
public interface Result<R> extends ChatApi<R>, kotlin.Function<R> {
}
