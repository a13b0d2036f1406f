/*
 * Records a full generic Java type, canonicalized with Gson's internal type helpers, along with
 * its raw class. With an anonymous subclass such as new TypeHolder<List<String>>() {}, the
 * no-argument constructor reads the type argument through capture. The other constructor and the
 * get factories take an explicit type instead. equals compares the canonical types, and the hash
 * is computed once in each constructor.
 */
package types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

public class TypeHolder<T>
{
    public final Class<? super T> rawType;
    public final Type type;
    public final int cachedHash;

    /**
     * A direct new TypeHolder<String>() throws. getClass() is then TypeHolder itself, its
     * superclass Object is a plain Class, and capture throws "Missing type parameter."
     */
    public TypeHolder() {
        this.type = capture(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public TypeHolder(Type type) {
        // checkNotNull rejects a null type before it is canonicalized.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeHolder<T> get(Class<T> rawType) {
        return new TypeHolder<>(rawType);
    }

    public static TypeHolder<?> get(Type type) {
        return new TypeHolder<>(type);
    }

    // Reads the type argument that an anonymous subclass supplies to this class.
    public static Type capture(Class<?> subclass) {
        Type genericSuperclass = subclass.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) genericSuperclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeHolder) && $Gson$Types.equals(this.type, ((TypeHolder) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
