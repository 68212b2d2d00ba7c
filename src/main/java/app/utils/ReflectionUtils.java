/*
 * Calls methods and constructors and reads or writes fields by class name, turning off access
 * checks so that private members work. invokeMethod and newInstance pick the first declared member
 * whose parameter count and types accept the runtime classes of the given arguments.
 */
package app.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;

public class ReflectionUtils {

    public static Object invokeStatic(String clazz, String name, Object... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Passes a null receiver, which Method.invoke accepts only for static methods.
        return invokeMethod(clazz, null, name, args);
    }

    public static Object invokeMethod (String clazz, Object object, String name, Object... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Only methods declared on this exact class are searched; inherited ones are not found.
        Class c = Class.forName(clazz);
        Method method = Arrays.stream(c.getDeclaredMethods()).filter(m -> {

            if (m.getParameterCount() != args.length) {
                return false;
            };
            if (!m.getName().equals(name)) {
                return false;
            }
            for (int i = 0; i < args.length; i++) {
                Class param = m.getParameterTypes()[i];
                if (param.isPrimitive()) {
                    // A primitive parameter is compared by its wrapper, so an int parameter
                    // accepts an Integer argument.
                    param = ClassUtils.primitiveToWrapper(param);
                }
                // Matching uses each argument's runtime class, so every argument must be non-null.
                if (!param.isAssignableFrom(args[i].getClass())) {
                    return false;
                }
            }
            return true;
        }).findFirst().orElseThrow(() -> new NoSuchMethodException());
        method.setAccessible(true);
        // Any exception thrown by the invoked method comes back wrapped in
        // InvocationTargetException.
        return method.invoke(object, args);
    }

    public static Object getField (String clazz, Object object, String name) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Class c = Class.forName(clazz);
        // getDeclaredField finds only fields declared on this class itself, not inherited ones.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        // Pass null as the object to read a static field.
        return field.get(object);
    }

    public static void setField(String clazz, Object object, String name, Object value) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        Class c = Class.forName(clazz);
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    public static Object newInstance(String clazz, Object... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Class c = Class.forName(clazz);
        // Uses the same count and type matching as invokeMethod, applied to declared constructors.
        Constructor constructor = Arrays.stream(c.getDeclaredConstructors()).filter(cc -> {

            if (cc.getParameterCount() != args.length) {
                return false;
            };
            for (int i = 0; i < args.length; i++) {
                Class param = cc.getParameterTypes()[i];
                if (param.isPrimitive()) {
                    param = ClassUtils.primitiveToWrapper(param);
                }
                if (!param.isAssignableFrom(args[i].getClass())) {
                    return false;
                }
            }
            return true;
        }).findFirst().orElseThrow(() -> new NoSuchMethodException());
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }
}
