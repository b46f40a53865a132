/*
 * Collects a stream into a mutable HashMap.
 */
package shz;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * {@link Map}转化
 */
public final class ToMap {
    private ToMap() {
        throw new IllegalStateException();
    }

    /**
     * 收集为HashMap; 键重复时后者覆盖前者
     */
    public static <T, K, V> Map<K, V> collect(Stream<T> stream, Function<? super T, ? extends K> key,
                                              Function<? super T, ? extends V> value) {
        // Unlike Collectors.toMap, a duplicate key or a null value does not throw: the last put
        // wins, and putAll merges the partial maps of a parallel stream.
        return stream.collect(HashMap::new, (m, t) -> m.put(key.apply(t), value.apply(t)), Map::putAll);
    }
}
