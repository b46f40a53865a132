/*
 * Form-encodes strings as UTF-8 for URL query parameters.
 */
package shz;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 编码工具
 */
public final class Coder {
    private Coder() {
        throw new IllegalStateException();
    }

    /**
     * UTF-8 表单编码(空格为+)
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw PRException.of(e);
        }
    }
}
