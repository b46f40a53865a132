/*
 * Holds one shared zero-length byte array for reuse instead of allocating a new one.
 */
package shz;

/**
 * 数组常量
 */
public final class ArrayConstant {
    private ArrayConstant() {
        throw new IllegalStateException();
    }

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
