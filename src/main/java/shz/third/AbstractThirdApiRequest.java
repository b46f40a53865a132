package shz.third;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shz.AccessibleHelp;
import shz.Help;
import shz.HttpHelp;
import shz.IOHelp;
import shz.PRException;

/**
 * 抽象第三方请求
 * @param <D> 数据类型
 * @param <T> 响应类型
 */
public abstract class AbstractThirdApiRequest<D, T extends ThirdApiResponse> implements ThirdApiRequest<D, T> {
    private static final long serialVersionUID = -8925162828875377223L;
    /**
     * 泛型为 ThirdApiResponse 的子类
     */
    protected final Class<T> tCls = (Class<T>) AccessibleHelp.getParameterizedType(getClass(), AbstractThirdApiRequest.class, "T");
    
    protected AbstractThirdApiRequest() {}
    
    /**
     * info 日志
     * @param info 信息
     */
    protected abstract void info(String info);
    
    @Override
    public T execute(D data) {
        // init runs first so that url(), body() and the other hooks can use the per-call data.
        init(data);
        String url = url();
        String body = body();
        info(Help.format("请求接口,url:%s,body:%s", url, body));
        Charset charset = charset();
        try {
            // The same charset encodes the body and decodes the response. A null body sends no
            // bytes.
            String response = read(HttpHelp.requestIs(
                    url, this::sslContext, headers(), method(),
                    body == null ? null : body.getBytes(charset),
                    proxyHost(), proxyPort(),
                    connectTimeout(), readTimeout()), charset);
            info(Help.format("接口响应,url:%s,response:%s", url, response));
            return analysis(response);
        } catch (Exception e) {
            // Any failure, whether in the request, the read or analysis, is rethrown wrapped in
            // PRException.
            throw PRException.of(e);
        }
    }
    
    /**
     * 把流的数据读取为字符串
     * @param is 流
     * @param charset 字符集
     * @return 数据的字符串类型
     */
    protected String read(InputStream is, Charset charset) {
        StringWriter sw = new StringWriter();
        IOHelp.read(IOHelp.getBr(is, charset), sw);
        return sw.toString();
    }
    
    /**
     * 解析 response 的结果
     * @param response 请求的结果
     * @return {@link ThirdApiResponse} 的子类
     */
    protected abstract T analysis(String response);
    
    /**
     * @return this 的非静态且未被忽略的字段列表
     */
    protected List<Field> fields() {
        // Static fields and the names rejected by ignoreField, which by default is tCls, never
        // reach the data map.
        return AccessibleHelp.fields(getClass(), f -> (f.getModifiers() & Modifier.STATIC) == 0 && !ignoreField(f.getName()));
    }
    
    /**
     * 是否忽略 this 的此字段
     * <p> 默认忽略父类字段 tCls，子类可重写此方法以忽略其他字段
     * @param fieldName 字段名称
     * @return 是否忽略 this 的此字段
     */
    protected boolean ignoreField(String fieldName) { return "tCls".equals(fieldName); }
    
    /**
     * @return 数据 Map
     */
    protected Map<String, String> dataMap() {
        List<Field> fields = fields();
        if (fields.isEmpty()) return Collections.emptyMap();
        Map<String, String> dataMap = new HashMap<>();
        for (Field field : fields) {
            try {
                String name = field.getName();
                // A field that cannot be read is skipped silently instead of failing the whole
                // map.
                Object obj = field.get(this);
                String key = nameFilter(name, obj);
                // A null key or a null value leaves the field out of the map, so null fields are
                // never sent.
                if (key == null) continue;
                String value = valueFilter(name, obj);
                if (value == null) continue;
                dataMap.put(key, value);
            } catch (IllegalAccessException e) {/*ignore*/}
        }
        // With no entries, the shared empty map is returned instead of the mutable one.
        return dataMap.isEmpty() ? Collections.emptyMap() : dataMap;
    }
    
    /**
     * 过滤 Map Key
     * <p> 默认实现返回 表单字段名称，如果子类有修改，请重写此方法
     * @param name 表单字段名称
     * @param value 表单字段值
     * @return Map Key
     */
    protected String nameFilter(String name, Object value) { return name; }
    
    /**
     * 过滤表单字段值
     * <p> 默认实现返回字段值的字符串形式，字段值为 null 时返回 null，如果子类有修改，请重写此方法
     * @param name 表单字段名称
     * @param value 表单字段值
     * @return Map Value
     */
    protected String valueFilter(String name, Object value) { return value == null ? null : value.toString(); }
    
    /**
     * 拼接参数，便于 get 请求
     * @param url 基本 url
     * @return 拼接后的 url
     */
    protected final String jointUrl(String url) {
        return HttpHelp.jointUrl(url, dataMap());
    }
}
