/*
 * Builds lists with chosen capacities and merges tree structures. ToList wraps an ArrayList whose
 * starting capacity can be lowered so that a given number of half-size growth steps lands on the
 * requested size, and build hands that list out as any type. Static collectors gather stream
 * elements into sized ArrayLists or into LinkedLists, which collect and collectArray then
 * post-process. groupTree turns nested groupingBy maps into node lists, mergeTree joins two node
 * forests by id, and the metadata groupTree links nodes level by level under their roots.
 */
package shz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 高效的{@link List}转化/通用合并操作
 */
@SuppressWarnings({"unused", "unchecked", "UnusedReturnValue"})
public final class ToList<E> {
    private final List<E> list;

    private ToList(int initialCapacity, int idx) {
        list = new ArrayList<>(reduce(initialCapacity, idx));
    }

    // Cap is divided by 1.5 idx times, then raised until idx growth steps reach the requested cap;
    // cap 100 with idx 2 gives 66, then 44, corrected to 45 because 45 grows to 67 then 100 while
    // 44 reaches only 99.
    private int reduce(int cap, int idx) {
        // With no growth steps or a capacity under 3 the value is used as given; a negative cap
        // then makes ArrayList throw IllegalArgumentException.
        if(idx <= 0 || cap < 3) {
            return cap;
        }
        int max = cap;
        for (int i = idx; i > 0; i--) {
            // 除以1.5: cap * 2 / 3
            cap = (cap << 1) / 3;
        }
        //计算修正容量
        while (calc(cap, idx) < max) {
            cap++;
        }
        return cap;
    }

    //计算给定容量经过idx次扩容后的容量
    private int calc(int cap, int idx) {
        // Each step adds half the current value rounded down, as in 45 -> 67 -> 100.
        for (; idx > 0; idx--) {
            //1.5 -> cap + cap / 2
            cap += (cap >> 1);
        }
        return cap;
    }

    public static <E> ToList<E> get(int initialCapacity, int idx) {
        return new ToList<>(initialCapacity, idx);
    }
    public static <E> ToList<E> get(int initialCapacity) {
        return new ToList<>(initialCapacity, 0);
    }
    public <T> T build() {
        // The cast is unchecked: the caller picks the type, and a mismatch fails with
        // ClassCastException at the caller's assignment.
        return (T) list;
    }
    public ToList<E> add(Collection<? extends E> c) {
        list.addAll(c);
        return this;
    }
    public final <EE extends E> ToList<E> add(EE e) {
        list.add(e);
        return this;
    }
    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity, int idx) {
        // Each container is a fresh sized ArrayList; the combiner appends right onto left, so
        // parallel streams keep encounter order.
        return Collector.of(() -> ToList.<E>get(initialCapacity, idx).build(), List::add
                , (left, right) -> {left.addAll(right); return left;});
    }
    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity) {
        return collector(initialCapacity, 0);
    }
    public static <E> List<E> explicitCollect(Stream<E> stream, int initialCapacity, int idx) {
        final List<E> list = stream.collect(collector(initialCapacity, idx));
        // An empty result becomes the immutable Collections.emptyList(), so callers cannot add to
        // it.
        return list.isEmpty() ? Collections.emptyList() : list;
    }
    public static <E> List<E> explicitCollect(Stream<E> stream, int initialCapacity) {
        return explicitCollect(stream, initialCapacity, 0);
    }
    public static <E> Collector<E, ?, List<E>> collector() {
        return Collector.of(LinkedList::new, List::add
                , (left, right) -> {left.addAll(right); return left;});
    }
    public static <E> List<E> collect(Stream<E> stream, boolean extra) {
        final List<E> list = stream.collect(collector());
        // With extra true, an empty result is a new mutable LinkedList instead of the immutable
        // empty list.
        return list.isEmpty() ? (extra ? new LinkedList<>() : Collections.emptyList()) : list;
    }
    public static <E> List<E> collect(Stream<E> stream) {
        return collect(stream, false);
    }
    public static <E> List<E> collectArray(Stream<E> stream, int extra) {
        // A negative extra counts as zero; the LinkedList is copied into an ArrayList with room
        // for extra more elements, so 3 elements and extra 5 give capacity 8.
        final int size = Math.max(extra, 0);
        final List<E> list = stream.collect(collector());
        if(list.isEmpty()) {
            return size == 0 ? Collections.emptyList() : new ArrayList<>(size);
        }
        if(size == 0) {
            return new ArrayList<>(list);
        }
        final List<E> result = new ArrayList<>(size + list.size());
        result.addAll(list);
        return result;
    }
    public static <E> List<E> collectArray(Stream<E> stream) {
        return collectArray(stream, 0);
    }
    public static <T, K, E extends TreeNode<?>, R> List<E> groupTree(List<? extends T> list
            , BiFunction<? super K, List<E>, ? extends E> mapper
            , BiFunction<? super K, ? super R, ? extends E> lastMapper
            , Collector<? super T, ?, ? extends R> lastCollector, Function<? super T, ? extends K>... classifiers) {
        // An empty list returns before classifiers are checked.
        if (Validator.isEmpty(list)) {
            return Collections.emptyList();
        }
        Validator.requireNonEmpty(classifiers);
        // The collector is built from the innermost level outward: classifiers a, b give
        // groupingBy(a, groupingBy(b, lastCollector)), a Map of Maps ending in R values.
        Collector<? super T, ?, ? extends Map<? extends K, ?>> collector = Collectors.groupingBy(classifiers[classifiers.length - 1], lastCollector);
        for (int i = classifiers.length - 2; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        // Result order follows the grouping maps' key iteration, not input order.
        return mergeGroup(list.stream().collect(collector), mapper, lastMapper);
    }
    private static <K, E extends TreeNode<?>, R> List<E> mergeGroup(Map<? extends K, ?> group
            , BiFunction<? super K, List<E>, ? extends E> mapper, BiFunction<? super K, ? super R, ? extends E> lastMapper) {
        return explicitCollect(group.keySet().stream().map(k -> {
            Object nextGroup = group.get(k);
            // Any value that is a Map counts as another grouping level, so lastCollector must not
            // produce a Map; nested groups go to mapper with their merged child list and leaves go
            // to lastMapper.
            return nextGroup instanceof Map ? mapper.apply(k, mergeGroup((Map<? extends K, ?>) nextGroup, mapper, lastMapper))
                    : lastMapper.apply(k, (R) nextGroup);
        }), group.size());
    }
    public static <E extends TreeNode<E>> void sort(List<E> nodes, Comparator<E> comparator) {
        if (Validator.isEmpty(nodes)) {
            return;
        }
        // Sorting happens in place level by level, so every children list must support sort.
        nodes.sort(comparator);
        nodes.forEach(e -> sort(e.getChildes(), comparator));
    }
    public static <E extends TreeNode<E>> List<E> mergeTree(List<E> nodes, List<E> otherNodes, BiFunction<E, E, E> merger) {
        if (Validator.isEmpty(nodes)) {
            // When one side is empty the other list itself is returned, not a copy.
            return Validator.isEmpty(otherNodes) ? Collections.emptyList() : otherNodes;
        }
        if (Validator.isEmpty(otherNodes)) {
            return nodes;
        }
        final Map<String, E> map = ToMap.collect(nodes.stream(), TreeNode::getId, Function.identity());
        final Map<String, E> otherMap = ToMap.collect(otherNodes.stream(), TreeNode::getId, Function.identity());
        final Set<String> ids = new HashSet<>(map.keySet()), otherIds = new HashSet<>(otherMap.keySet());
        // This leaves ids as the union of both id sets; {a, b} and {b, c} give {a, b, c}.
        if (!otherIds.removeAll(ids) || !otherIds.isEmpty()) {
            ids.addAll(otherIds);
        }
        return explicitCollect(ids.stream().map(k -> {
            final E e = map.get(k);
            final E other = otherMap.get(k);
            // An id found on one side keeps that node unchanged, while a shared id is merged and
            // the merger result's children are replaced by the recursive merge of both child
            // lists.
            if (e == null) {
                return other;
            } else if (other == null) {
                return e;
            }
            final E result = merger.apply(e, other);
            result.setChildes(mergeTree(e.getChildes(), other.getChildes(), merger));
            return result;
        }), ids.size());
    }
    public static <E extends TreeNodeMetadata<E>> List<E> groupTree(List<E> list) {
        final Map<Integer, List<E>> map = list.stream().collect(Collectors.groupingBy(TreeNodeMetadata::getLevel, collector()));
        int level = 1;
        // Level 1 nodes are the roots returned, and an empty list returns null; each later level
        // up to the highest must be present, since a missing level makes map.get return null and
        // the for loop throw NullPointerException.
        List<E> roots = map.get(level);
        map.remove(level);
        while (!map.isEmpty()) {
            ++level;
            for (E e : map.get(level)) {
                E root = null;
                for (E e1 : roots) {
                    // The root is found by equality of its id with rootId; if none matches,
                    // requireNonNull throws NullPointerException.
                    if (e.getRootId().equals(e1.getId())) {
                        root = e1;
                        break;
                    }
                }
                Objects.requireNonNull(root);
                E parent = root;
                while (true) {
                    List<E> children = parent.getChildes();
                    // A node without a child list takes e as its first child without comparing
                    // parentId, so the tag walk must already have reached the right parent.
                    if (children == null) {
                        children = new LinkedList<>();
                        parent.setChildes(children);
                        children.add(e);
                        break;
                    }
                    if (e.getParentId().equals(parent.getId())) {
                        children.add(e);
                        break;
                    }
                    boolean notFound = true;
                    for (E e1 : children) {
                        // Otherwise the walk descends into the first child whose tag is a prefix
                        // of e's tag, such as "0102" under "01"; handling levels in ascending
                        // order attaches ancestors before their descendants.
                        if (e.getTag().startsWith(e1.getTag())) {
                            notFound = false;
                            parent = e1;
                            break;
                        }
                    }
                    Validator.requireNon(notFound);
                }
            }
            map.remove(level);
        }
        return roots;
    }
}
