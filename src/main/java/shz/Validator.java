/*
 * Emptiness and blankness checks that accept null, plus require methods that throw PRException
 * through ServerFailureMsg when their failure condition holds.
 */
package shz;

import java.util.Collection;
import java.util.Map;

import shz.msg.ServerFailureMsg;

/**
 * 校验工具; null视为空
 */
public final class Validator {
    private Validator() {
        throw new IllegalStateException();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean nonEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean nonEmpty(byte[] bytes) {
        // A null or zero-length array counts as empty.
        return bytes != null && bytes.length > 0;
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) return true;
        // Character.isWhitespace decides each character, so a non-breaking space counts as
        // content.
        for (int i = 0; i < cs.length(); ++i)
            if (!Character.isWhitespace(cs.charAt(i))) return false;
        return true;
    }

    public static boolean nonBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static void requireNonBlank(String s) {
        // null and whitespace-only strings all fail with the same message.
        ServerFailureMsg.requireNon(isBlank(s), "字符串不能为空");
    }

    public static void requireNonEmpty(Object[] array) {
        ServerFailureMsg.requireNon(array == null || array.length == 0, "数组不能为空");
    }

    /**
     * condition describes the failure: true throws, false returns.
     */
    public static void requireNon(boolean condition) {
        ServerFailureMsg.requireNon(condition, "校验失败");
    }
}
