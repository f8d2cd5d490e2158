package net.caltano.json;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Calls the {@link JsonProperty} setters of an object, inherited ones too, with the values found
 * under their keys. The setter's parameter type decides the conversion: String, int, long, float,
 * double, boolean, or a bean made with its no-arg constructor and bound in turn. A JSON array calls
 * the setter once per element. Missing keys are skipped.
 */
public final class JsonPropertyBinder {

    public JsonPropertyBinder() {
    }

    public JsonPropertyBinder(Context context) {
        this();
    }

    public void bindJson(JSONObject json, Object target) {
        Method[] methods = target.getClass().getMethods();
        // in the answer's key order, so that "user" comes before "points" when the server sends both so
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (Method method : methods) {
                if (!key.equals(keyOf(method))) {
                    continue;
                }
                Object value = json.opt(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) {
                        invoke(method, target, array.opt(i));
                    }
                } else {
                    invoke(method, target, value);
                }
            }
        }
    }

    public void bindUriParams(Uri uri, Object target) {
        for (Method method : target.getClass().getMethods()) {
            String key = keyOf(method);
            String value = key != null ? uri.getQueryParameter(key) : null;
            if (value != null) {
                invoke(method, target, value);
            }
        }
    }

    /**
     * The key of a one-argument setter, also when an override dropped the annotation.
     */
    private static String keyOf(Method method) {
        if (method.getParameterTypes().length != 1) {
            return null;
        }
        for (Class<?> cls = method.getDeclaringClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                JsonProperty property = cls.getDeclaredMethod(method.getName(), method.getParameterTypes())
                        .getAnnotation(JsonProperty.class);
                if (property != null) {
                    return property.value();
                }
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
        return null;
    }

    private void invoke(Method method, Object target, Object value) {
        try {
            Object arg = convert(method.getParameterTypes()[0], value);
            if (arg != null || !method.getParameterTypes()[0].isPrimitive()) {
                method.invoke(target, arg);
            }
        } catch (Exception e) {
            Log.w("JsonPropertyBinder", method.getName() + ": " + e);
        }
    }

    private Object convert(Class<?> type, Object value) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof JSONObject) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            bindJson((JSONObject) value, bean);
            return bean;
        }
        throw new IllegalArgumentException("cannot convert " + value + " to " + type.getSimpleName());
    }
}
