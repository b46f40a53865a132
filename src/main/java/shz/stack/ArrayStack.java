/*
 * Tracks capacity and size for array-backed stacks whose subclasses hold the elements through get,
 * resize and setNull. Subclasses call beforePush before storing an element, which grows a full
 * array, and afterPop after decrementing size, which clears the vacated slot and may shrink the
 * array. Iteration runs from index size-1 down to 0.
 */
package shz.stack;

import java.util.Iterator;

/**
 * 数组栈抽象
 * @param <E> 元素类型
 */
public abstract class ArrayStack<E> implements Iterable<E> {
    /**
     * 默认容量
     */
    protected static final int DEFAULT_CAPACITY = 8;
    
    /**
     * 容量
     */
    protected int capacity;
    
    /**
     * 大小
     */
    protected int size;
    
    protected ArrayStack(int capacity) {
        if (capacity < 1) throw new IllegalArgumentException();
        this.capacity = capacity;
    }
    /**
     * 根据索引获取指定元素
     * @param index 元素索引 
     * @return 元素
     */
    protected abstract E get(int index);
    
    /**
     * 栈 迭代器
     */
    public final class ArrayStackIterator implements Iterator<E> {
        /**
         * Takes size when the iterator is created, so later pushes or pops are not seen.
         */
        private int current = size;
        
        @Override
        public boolean hasNext() { return current > 0; }

        @Override
        public E next() { return get(--current); }
    }
    
    @Override
    public Iterator<E> iterator() {
        return new ArrayStackIterator();
    }
    
    /**
     * 栈大小
     * @return 栈大小
     */
    public final int size() { return size; }
    
    /**
     * 判断栈是否为空
     * @return 栈是否为空
     */
    public final boolean isEmpty() { return size == 0; }
    
    /**
     * 入栈之前要做的事情，容量已满时扩容
     */
    protected final void beforePush() {
        if (size == capacity) {
            if (size == Integer.MAX_VALUE) throw new OutOfMemoryError();
            // Doubles small arrays (8 to 16) and grows others by half (64 to 96); an overflowed
            // result turns negative and is clamped.
            int newCap = capacity >= 64 ? capacity + (capacity >> 1) : capacity << 1;
            resize(newCap < 0 ? Integer.MAX_VALUE : newCap);
        }
    }
    
    /**
     * 调整容量
     * @param newCapacity 指定大小
     */
    protected abstract void resize(int newCapacity);
    
    /**
     * 出栈之后要做的事情
     */
    protected final void afterPop() {
        setNull(size);
        reduce();
    }
    
    private void reduce() {
        if (capacity > 64) {
            // Shrinks to 1.5 times size+1 only when there is enough slack: capacity 100 with size
            // 20 gives 31, and 46 <= 100.
            int newCap = size + 1 + ((size + 1) >> 1);
            if (newCap + (newCap >> 1) <= capacity) resize(newCap);
        } else if (size + 1 <= capacity >>> 2) resize(capacity >> 1);
    }
    
    /**
     * 索引处元素设置为 null
     * @param index 元素索引
     */
    protected abstract void setNull(int index);
}
