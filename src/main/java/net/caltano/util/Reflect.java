/*
 * Calls methods and reads or writes fields by name through reflection. Lookup searches the class
 * and then each superclass up to Object for a declared member, and makes it accessible. Every
 * failure, from a missing member to an exception thrown by the target, is swallowed and yields
 * null or no change. invokeStatic and invokeInstance share invokeMethod, which turns the argument
 * values into the parameter-type list used for the lookup.
 */
package net.caltano.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
    public static Object invokeStatic(Class<?> cls, String methodName, Object... args) {
        return invokeMethod(null, cls, methodName, args);
    }

    private static Object invokeMethod(Object obj, Class<?> cls, String methodName, Object... args) {
        Method method = null;
        try {
            Object[] callArgs;
            // A null varargs array, as from passing a single null, is treated as no arguments.
            if (args == null) {
                callArgs = new Object[0];
            } else {
                callArgs = args;
            }
            // Lookup needs exact parameter types, so boxed Integer, Long, Boolean and Float map to
            // their primitives and any Context maps to Context. Example: args (5, "x") look up
            // name(int, String). Double, Short and other classes keep their runtime class, so a
            // method declared with a boxed or supertype parameter is not found. A null element
            // throws here, and the call returns null.
            Class[] argCls = new Class[callArgs.length];
            for (int i = 0; i < callArgs.length; i++) {
                argCls[i] = callArgs[i].getClass();
                if (Integer.class.equals(argCls[i])) {
                    argCls[i] = int.class;
                } else if (Long.class.equals(argCls[i])) {
                    argCls[i] = long.class;
                } else if (Boolean.class.equals(argCls[i])) {
                    argCls[i] = boolean.class;
                } else if (Float.class.equals(argCls[i])) {
                    argCls[i] = float.class;
                } else if (callArgs[i] instanceof Context) {
                    argCls[i] = Context.class;
                }
            }
            method = findMethod(cls, methodName, argCls);
            // findMethod returns null when no class in the chain declares a match; invoke then
            // throws and the catch returns null, the same result as a void method.
            return method.invoke(obj, callArgs);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj != null) {
            Class cls = obj.getClass();
            // Passing a Class searches that class's own fields. Field.get ignores its argument for
            // static fields, so this reads static values, while an instance field throws and
            // yields null.
            if (obj instanceof Class) {
                cls = (Class) obj;
            }
            Field field = findField(cls, fieldName);
            if (field != null) {
                try {
                    return field.get(obj);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
        return null;
    }

    public static Object invokeInstance(Object obj, String name, Object... args) {
        return obj != null ? invokeMethod(obj, obj.getClass(), name, args) : null;
    }

    /**
     * Recurses up the superclass chain, checking Object's declared fields last and then returning
     * null. Interfaces are not searched.
     */
    private static Field findField(Class<?> cls, String name) {
        Field field = null;
        try {
            field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e1) {
            if (!cls.equals(Object.class)) {
                return findField(cls.getSuperclass(), name);
            }
            return field;
        }
    }

    /**
     * Parameter types must match the declaration exactly. The search runs from the object's class
     * upward, so a subclass's declaration is found before its parent's.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = cls.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e1) {
            Reflect.class.getSimpleName();
            if (!cls.equals(Object.class)) {
                return findMethod(cls.getSuperclass(), name, parameterTypes);
            }
            return method;
        }
    }

    public static void setFieldValue(Object obj, String name, Object value) {
        if (obj != null) {
            // Unlike getFieldValue, a Class argument is not unwrapped, so static fields are
            // reached only through an instance.
            Field field = findField(obj.getClass(), name);
            if (field != null) {
                try {
                    field.set(obj, value);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    public static Object getOuterFieldValue(Object obj, String fieldName) {
        Object value = null;
        if (obj != null) {
            try {
                // The field comes from the enclosing class and is read from the enclosing instance,
                // which an inner class keeps in this$0. A static nested class has none, so only a
                // static field gives a value there. A top-level class has no enclosing class and
                // gives null.
                Field f = obj.getClass().getEnclosingClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                value = f.get(getFieldValue(obj, "this$0"));
            } catch (Exception e1) {
                e1.getMessage();
            }
        }
        return value;
    }
}
