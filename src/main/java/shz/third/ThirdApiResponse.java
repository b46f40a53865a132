/*
 * A third-party API response that reports whether it succeeded.
 */
package shz.third;

/**
 * 第三方请求响应接口
 */
public interface ThirdApiResponse {
    boolean ok();
}
