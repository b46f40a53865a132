/*
 * Tests ToList: a builder that starts from a planned capacity, stream collectors that pick between
 * ArrayList, LinkedList and the shared empty list, and tree helpers that group flat items into
 * nested nodes, merge two forests and sort them. Node is a minimal TreeNodeMetadata whose toString
 * renders a forest as text, so tree shape is checked by comparing strings. groupTree has two
 * forms: one takes key functions and node factories, the other links nodes by their own level,
 * root, parent and tag metadata.
 */
package shz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class ToListTest {
    /** The caller's node type. */
    static class Node implements TreeNodeMetadata<Node> {
        /**
         * In the metadata tests, tag is the dotted path of ids from the root, level starts at 1
         * for roots, and roots have null rootId and parentId.
         */
        final String id, rootId, parentId, tag;
        final Integer level;
        List<Node> childes;

        /**
         * Sets only the id and children, leaving metadata null, for trees built by key grouping or
         * merging.
         */
        Node(String id, List<Node> childes) {
            this(id, null, null, null, null);
            this.childes = childes;
        }

        Node(String id, Integer level, String rootId, String parentId, String tag) {
            this.id = id;
            this.level = level;
            this.rootId = rootId;
            this.parentId = parentId;
            this.tag = tag;
        }

        @Override public String getId() { return id; }
        @Override public List<Node> getChildes() { return childes; }
        @Override public void setChildes(List<Node> childes) { this.childes = childes; }
        @Override public Integer getLevel() { return level; }
        @Override public String getRootId() { return rootId; }
        @Override public String getParentId() { return parentId; }
        @Override public String getTag() { return tag; }

        /** The tree as text, e.g. a(x,y),b. */
        @Override
        public String toString() {
            // Null and empty children both print as the bare id.
            return childes == null || childes.isEmpty() ? id
                    : id + childes.stream().map(Node::toString).collect(Collectors.joining(",", "(", ")"));
        }
    }

    private static String text(List<Node> nodes) {
        return nodes.stream().map(Node::toString).collect(Collectors.joining(","));
    }

    @Test
    public void plannedCapacityAndBuild() throws Exception {
        // reduce is private, so it is reached by reflection.
        Method reduce = ToList.class.getDeclaredMethod("reduce", int.class, int.class);
        reduce.setAccessible(true);
        // Built with the same target and growth count as the first reduce call below.
        ToList<String> builder = ToList.get(100, 2);
        // 45 grows to 67 and then to 100; 44 would stop at 99.
        assertEquals(45, reduce.invoke(builder, 100, 2));
        // A target of 2 stays 2 even with five growth steps.
        assertEquals(2, reduce.invoke(builder, 2, 5));
        // With no growth steps the target itself is the starting capacity.
        assertEquals(100, reduce.invoke(builder, 100, 0));

        // add takes one element or a collection and chains; build keeps insertion order in an
        // ArrayList.
        List<String> list = builder.add("a").add(Arrays.asList("b", "c")).build();
        assertEquals(Arrays.asList("a", "b", "c"), list);
        assertTrue(list instanceof ArrayList);
    }

    @Test
    public void collectors() {
        // collector with a size and growth count fills an ArrayList; the no-argument collector
        // fills a LinkedList.
        List<Integer> array = Stream.of(1, 2, 3).collect(ToList.collector(3, 1));
        assertEquals(Arrays.asList(1, 2, 3), array);
        assertTrue(array instanceof ArrayList);
        assertTrue(Stream.of(1).collect(ToList.collector()) instanceof LinkedList);

        // An empty stream yields the shared Collections.emptyList instance, which is immutable;
        // passing true to collect gives a list that accepts adds instead.
        assertSame(Collections.emptyList(), ToList.explicitCollect(Stream.empty(), 4));
        assertEquals(Arrays.asList(1, 2), ToList.explicitCollect(Stream.of(1, 2), 4));
        assertSame(Collections.emptyList(), ToList.collect(Stream.empty()));
        List<Integer> extra = ToList.collect(Stream.empty(), true);
        extra.add(1);
        assertEquals(Arrays.asList(1, 2), ToList.collect(Stream.of(1, 2)));

        assertSame(Collections.emptyList(), ToList.collectArray(Stream.empty()));
        // With a capacity, even an empty stream yields a list that accepts adds, and a negative
        // capacity still yields an ArrayList.
        List<Integer> room = ToList.collectArray(Stream.empty(), 2);
        room.add(1);
        List<Integer> spare = ToList.collectArray(Stream.of(1, 2), 3);
        assertEquals(Arrays.asList(1, 2), spare);
        assertTrue(spare instanceof ArrayList);
        assertTrue(ToList.collectArray(Stream.of(1), -1) instanceof ArrayList);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void groupSortAndMergeTrees() {
        // The first key function groups by the first character and the second by the next; the
        // first factory builds inner nodes from a key and its children, and the second builds the
        // last grouping level from a key and its raw items, whose leaves keep the text after two
        // characters.
        List<Node> tree = ToList.groupTree(Arrays.asList("b1w", "a2z", "a1y", "a1x"),
                (Character k, List<Node> childes) -> new Node(k.toString(), childes),
                (Character k, List<String> leaves) -> new Node(k.toString(),
                        leaves.stream().map(s -> new Node(s.substring(2), null)).collect(Collectors.toList())),
                Collectors.toList(), s -> s.charAt(0), s -> s.charAt(1));
        // Sorting reaches every level: x comes before y, though y came first in the input.
        ToList.sort(tree, Comparator.comparing(Node::getId));
        assertEquals("a(1(x,y),2(z)),b(1(w))", text(tree));
        // Empty input returns the shared empty list, and the null factories and collector are
        // never touched.
        assertSame(Collections.emptyList(), ToList.groupTree(Collections.<String>emptyList(), null, null, null));

        List<Node> mine = new ArrayList<>(Arrays.asList(new Node("a", new ArrayList<>(Arrays.asList(new Node("x", null)))),
                new Node("b", null)));
        List<Node> theirs = new ArrayList<>(Arrays.asList(new Node("a", new ArrayList<>(Arrays.asList(new Node("y", null)))),
                new Node("c", null)));
        // Nodes with equal ids are combined by the function, and their children are still merged
        // into the result (aa gets x and y, though the lambda gives none); unmatched nodes from
        // both sides are kept.
        List<Node> merged = new ArrayList<>(ToList.mergeTree(mine, theirs, (e, other) -> new Node(e.id + other.id, null)));
        ToList.sort(merged, Comparator.comparing(Node::getId));
        assertEquals("aa(x,y),b,c", text(merged));
        // A null first forest returns the second as is, and an empty second returns the first as
        // is, without using the merge function.
        assertSame(theirs, ToList.mergeTree(null, theirs, null));
        assertSame(mine, ToList.mergeTree(mine, Collections.emptyList(), null));
    }

    @Test
    public void groupTreeFromMetadata() {
        // Input order need not follow the tree: g1 appears before its parent and root.
        List<Node> roots = ToList.groupTree(new ArrayList<>(Arrays.asList(
                new Node("g1", 3, "r1", "c1", "r1.c1.g1"),
                new Node("r1", 1, null, null, "r1"),
                new Node("c1", 2, "r1", "r1", "r1.c1"),
                new Node("c2", 2, "r1", "r1", "r1.c2"),
                new Node("r2", 1, null, null, "r2"),
                new Node("d1", 2, "r2", "r2", "r2.d1"))));
        assertEquals("r1(c1(g1),c2),r2(d1)", text(roots));

        try {
            // g1 names parent c9, which is absent, so groupTree throws PRException rather than
            // dropping the orphan.
            ToList.groupTree(Arrays.asList(
                    new Node("r1", 1, null, null, "r1"),
                    new Node("c1", 2, "r1", "r1", "r1.c1"),
                    new Node("g1", 3, "r1", "c9", "r1.c9.g1")));
            fail();
        } catch (PRException expected) {
        }
    }
}
