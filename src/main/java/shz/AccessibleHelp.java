/*
 * Uses reflection over the generic superclass chain to find the class that a named type parameter
 * of a superclass is bound to, as seen from a subclass. It also collects the declared fields of a
 * class and its superclasses, with access enabled.
 */
package shz;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 反射辅助类
 */
public final class AccessibleHelp {
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * 从cls看, 父类superType的泛型参数name所绑定的类; 经过中间子类时逐层解析, 无法确定时为null
     */
    public static Class<?> getParameterizedType(Class<?> cls, Class<?> superType, String name) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        // The walk stops at superType, so if cls is superType or never reaches it, superType's
        // variables stay unbound and the result is null.
        for (Class<?> c = cls; c != null && c != superType; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) continue;
            TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // Each argument is looked up in bound first, so a variable bound lower down resolves
            // upward: for C extends M<String> and M<X> extends B<X, Integer>, X maps to String,
            // and then B's first parameter maps to String through X.
            for (int i = 0; i < vars.length; ++i) bound.put(vars[i], bound.getOrDefault(args[i], args[i]));
        }
        for (TypeVariable<?> var : superType.getTypeParameters()) {
            if (!var.getName().equals(name)) continue;
            Type type = bound.get(var);
            // A binding such as List<String> yields List, while an unbound name, a wildcard or
            // another non-class type yields null.
            if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
            return type instanceof Class ? (Class<?>) type : null;
        }
        return null;
    }

    /**
     * @return 类及其父类中满足predicate的已声明字段, 均已设为可访问
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> predicate) {
        List<Field> fields = new LinkedList<>();
        // Subclass fields come first, and a superclass field with the same name is kept as well.
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (predicate.test(field)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }
}
