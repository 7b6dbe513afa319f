package reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * use reflection to access private field or method
 */
public class ReflectionUtil {

    /**
     * find a field by reflection, searching the class hierarchy
     * @param obj bind object
     * @param name field name
     * @return field, made accessible
     * @throws NoSuchFieldException if no class in the hierarchy declares the field
     */
    public static Field findField(Object obj, String name) throws NoSuchFieldException {
        // Walks from the runtime class up through every superclass, so private fields declared in
        // a parent are found; the first (most derived) declaration wins when names shadow.
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
        }
        // Reached only when no class up to Object declares the name; interfaces are not searched,
        // so interface constants are never found here.
        throw new NoSuchFieldException("Field " + name + " not found in " + obj.getClass());
    }

    /**
     * find a method by reflection, searching the class hierarchy
     * @param obj bind object
     * @param name method name
     * @param parameterTypes method parameter types
     * @return method, made accessible
     * @throws NoSuchMethodException if no class in the hierarchy declares the method
     */
    public static Method findMethod(Object obj, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        // The parameter types must match the declared signature exactly; a subtype argument class
        // will not match a method declared with its supertype.
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // getDeclaredMethod sees only methods declared on this class, hence the manual
                // walk up to superclasses.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    // Accessibility is set on the returned Method object, so callers can invoke
                    // private members without further setup.
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // we need find next one
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters " +
                Arrays.asList(parameterTypes) + " not found in " + obj.getClass());
    }
}
