package shz.third;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.SSLContext;

import shz.PRException;

/**
 * 第三方请求接口，D 为 data 的类型，T 为响应类型
 */
public interface ThirdApiRequest<D, T extends ThirdApiResponse> extends Serializable {
    /**
     * @return 接口地址
     */
    String url();
    
    /**
     * @return 默认返回 {@link SSLContext#getDefault()}，如果有自己的特殊需要，请重写此方法
     */
    default SSLContext sslContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped so callers are not forced to handle it.
            throw PRException.of(e);
        }
    }
    
    /** @return http header */
    default Map<String, String> headers() { return null; }
    
    /**
     * 请求方式
     * @return 默认 GET
     */
    default String method() { return "GET"; }
    
    /**
     * 请求体
     * <p> 默认实现为 null，如果需要 post 请求，请重写此方法
     * @return 请求体
     */
    default String body() { return null; }
    
    /** @return http 请求代理地址 */
    default String proxyHost() { return null; }
    
    /** @return http 请求代理端口 */
    default int proxyPort() { return 0; }
    
    /** @return 连接超时时间 */
    default int connectTimeout() { return 10000; }
    
    /** @return 读取超时时间 */
    default int readTimeout() { return 10000; }
    
    /** @return 默认字符集 UTF-8 */
    default Charset charset() { return StandardCharsets.UTF_8; }
    
    /**
     * 发起请求并返回响应数据
     * @param data 数据参数
     * @return 响应对象
     */
    T execute(D data);
    
    /**
     * 发起请求并返回响应数据
     * @return 响应对象
     */
    default T execute() { return execute(null); }
    
    /**
     * 初始化每个请求需要的数据
     * @param data 数据参数
     */
    default void init(D data) {}
}
