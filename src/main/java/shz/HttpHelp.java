package shz;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import shz.msg.ServerFailureMsg;

/**
 * Http请求辅助类
 */
public final class HttpHelp {

    /**
     * Throws even on reflective construction. This class only holds static helpers.
     */
    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * 拼接get请求的url
     *
     * @param url    url
     * @param params 参数
     * @return 拼接参数的url
     */
    public static String jointUrl(String url, Map<String, String> params) {
        // Null or empty params return the url unchanged, with no "?" added.
        if (Validator.isEmpty(params)) return url;
        StringBuilder sb = new StringBuilder();
        // Every pair is prefixed with "&", and keys and values are URL-encoded. For example,
        // {a=1,b=x y} gives "&a=1&b=x+y" or a percent-encoded form, depending on Coder.
        params.forEach((k, v) -> sb.append("&").append(Coder.urlEncode(k)).append("=").append(Coder.urlEncode(v)));
        // If the url already has a query, the leading "&" is kept as the separator. Otherwise it
        // is dropped after "?": "u" becomes "u?a=1", and "u?z=0" becomes "u?z=0&a=1".
        return url.contains("?") ? url + sb.toString() : url + "?" + sb.substring(1);
    }

    /**
     * 通过http get, post获取数据
     *
     * @param url            请求url
     * @param sslContext     SSLContext的回调
     * @param header         请求头
     * @param method         请求方法
     * @param body           请求body
     * @param proxyHost      代理服务器地址
     * @param proxyPort      代理服务器端口
     * @param connectTimeout 连接超时时间
     * @param readTimeout    返回超时时间
     * @return 响应的输入流
     */
    public static InputStream requestIs(String url, Supplier<SSLContext> sslContext, Map<String, String> header,
                                        String method, byte[] body, String proxyHost, int proxyPort,
                                        int connectTimeout, int readTimeout) {
        Objects.requireNonNull(method);
        Validator.requireNonBlank(url);
        try {
            URL uri = new URL(url);
            HttpURLConnection conn;
            // A proxy is used only when both a non-blank host and a positive port are given.
            // Otherwise the system default applies.
            if (Validator.nonBlank(proxyHost) && proxyPort > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                conn = (HttpURLConnection) uri.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) uri.openConnection();
            }
            if (sslContext != null && conn instanceof HttpsURLConnection) {
                SSLContext ssl = sslContext.get();
                // Only HTTPS connections take the supplied factory. The supplier is not called for
                // plain HTTP.
                if (ssl != null) ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            }
            // Headers are set before the body is written, because request properties can no longer
            // change once the output stream is opened.
            if (Validator.nonEmpty(header)) header.forEach(conn::setRequestProperty);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (Validator.nonEmpty(body)) {
                // The body is written before connect(). getOutputStream already opens the
                // connection, which makes the later connect() have no effect.
                conn.setDoOutput(true);
                conn.getOutputStream().write(body);
            }
            conn.connect();
            // Any status other than exactly 200 fails here, including other 2xx codes and
            // redirects that were not followed, so the response message is reported with the url
            // instead of a stream being returned.
            ServerFailureMsg.requireNon(HttpURLConnection.HTTP_OK != conn.getResponseCode(), "请求失败url:[%s],msg:[%s]", url, conn.getResponseMessage());
            return conn.getInputStream();
        } catch (Throwable t) {
            throw PRException.of(t);
        }
    }

    /**
     * 获取一个SSLContext, 校验服务端证书是否由给定证书签发
     *
     * @param certificates 信任的证书
     * @return SSLContext, 初始化失败时为null
     */
    public static SSLContext getDefaultSSLContext(Certificate... certificates) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // One trust manager holds all the certificates, since the context uses only its first
            // X509 manager; with no certificates, null keeps the JVM's default trust.
            context.init(null, certificates.length == 0 ? null : new SSL509TrustManager[]{new SSL509TrustManager(certificates)}, null);
            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Returning null is safe for requestIs: a null context leaves the connection's default
            // socket factory in place.
            return null;
        }
    }


    /**
     * 通过http post获取数据
     *
     * @param url    请求url
     * @param header 请求头
     * @param body   请求body
     * @return 响应的输入流
     */
    public static InputStream postIs(String url, Map<String, String> header, byte[] body) {
        // The method reference is called with no arguments, so the varargs array is empty and the
        // context uses the JVM's default trust. Timeouts are 10000 ms each, with no proxy.
        return requestIs(url, HttpHelp::getDefaultSSLContext, header, "POST", body, null, 0, 10000, 10000);
    }

    private static final class SSL509TrustManager implements X509TrustManager {
        private final Certificate[] certificates;

        SSL509TrustManager(Certificate[] certificates) {
            this.certificates = certificates;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Every certificate in the chain, the leaf included, must be currently valid and must
            // verify against the next one's public key, the last against one of the configured
            // public keys. A single failure rejects the whole chain.
            for (int i = 0; i < chain.length; i++) {
                X509Certificate cert = chain[i];
                cert.checkValidity();
                Certificate[] issuers = i + 1 < chain.length ? new Certificate[]{chain[i + 1]} : certificates;
                for (int j = 0; j < issuers.length; j++) {
                    try {
                        cert.verify(issuers[j].getPublicKey());
                        break;
                    } catch (NoSuchAlgorithmException | InvalidKeyException |
                            NoSuchProviderException | SignatureException e) {
                        // Verification errors are rethrown as the wrapper exception rather than as a
                        // CertificateException, so the handshake fails through that path.
                        if (j + 1 == issuers.length) throw PRException.of(e);
                    }
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array on every call, so no issuer list is offered from this
            // manager.
            return new X509Certificate[0];
        }
    }

    /**
     * 通过http post获取数据
     *
     * @param url  请求url
     * @param body 请求body
     * @return 响应的输入流
     */
    public static InputStream postIs(String url, byte[] body) {
        return postIs(url, null, body);
    }

    /**
     * get 请求
     *
     * @param url url
     * @return 响应的输入流
     */
    public static InputStream getIs(String url) {
        return requestIs(url, HttpHelp::getDefaultSSLContext, null, "GET", null, null, 0, 10000, 10000);
    }

    /**
     * 通过http get, post获取数据
     *
     * @param url            请求url
     * @param sslContext     SSLContext的回调
     * @param header         请求头
     * @param method         请求方法
     * @param body           请求body
     * @param proxyHost      代理服务器地址
     * @param proxyPort      代理服务器端口
     * @param connectTimeout 连接超时时间
     * @param readTimeout    返回超时时间
     * @param charset        字符集
     * @return 响应的字符串
     */
    public static String request(String url, Supplier<SSLContext> sslContext, Map<String, String> header,
                                 String method, byte[] body, String proxyHost, int proxyPort,
                                 int connectTimeout, int readTimeout, Charset charset) {
        InputStream is = requestIs(url, sslContext, header, method, body, proxyHost, proxyPort, connectTimeout, readTimeout);
        StringWriter sw = new StringWriter();
        // The whole body is read into memory with the given charset. The caller of requestIs
        // otherwise owns closing the stream.
        IOHelp.read(IOHelp.getBr(is, charset), sw);
        return sw.toString();
    }

    /**
     * 通过http post获取数据
     *
     * @param url    请求url
     * @param header 请求头
     * @param body   请求body
     * @return 响应的字符串
     */
    public static String post(String url, Map<String, String> header, byte[] body) {
        return request(url, HttpHelp::getDefaultSSLContext, header, "POST", body, null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }

    /**
     * 通过http post获取数据
     *
     * @param url  请求url
     * @param body 请求body
     * @return 响应的字符串
     */
    public static String post(String url, byte[] body) {
        return post(url, null, body);
    }

    /**
     * get 请求
     *
     * @param url    url
     * @param header 请求头
     * @return 字符串
     */
    public static String get(String url, Map<String, String> header) {
        return request(url, HttpHelp::getDefaultSSLContext, header, "GET", null, null, 0, 10000, 10000, StandardCharsets.UTF_8);
    }

    /**
     * get 请求
     *
     * @param url url
     * @return 字符串
     */
    public static String get(String url) {
        return get(url, null);
    }

}
