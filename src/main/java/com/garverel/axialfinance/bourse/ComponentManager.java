/*
 * Builds objects by reflection from class names that a properties file on the class path maps to
 * component keys. instantiate reads the class name for a key, and the private newInstance pair
 * derives parameter types from the runtime classes of the arguments. findConstructor then picks a
 * public constructor, first by exact lookup and then by a scan that uses isAssignable and
 * wrapperOf. getComponent adds a cache for the keys listed under "components.shared", guarded by
 * synchronizing on that map, and lookup, get and find all delegate to it. Failures during
 * instantiation are logged and give null instead of an exception.
 */
package com.garverel.axialfinance.bourse;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class ComponentManager {

    private Configuration configuration;
    private Logger logger;
    /**
     * Shared instances by key, read and written only inside blocks synchronized on this map
     * itself.
     */
    private final Map<String, Object> sharedComponents = new HashMap<>();

    public ComponentManager(final String configFileName) {
        this.logger = Logger.getLogger(this.getClass().getName());

        try {
            // The name is resolved through the class loader, so configFileName is a class path
            // resource name. A ConfigurationException is rethrown unchecked, so a constructed
            // manager always holds a loaded configuration.
            this.configuration = new PropertiesConfiguration(this.getClass().getClassLoader().getResource(configFileName));
        } catch (ConfigurationException e) {
            throw new RuntimeException("Impossible de récupérer la configuration du gestionnaire de composants", e);
        }
    }

    public Object instantiate(String key, Object... contructorArgs) {
        Object instance = null;

        try {
            // Any Throwable is logged at SEVERE and the method returns null: an unknown class, no
            // matching constructor, a null argument, or an exception thrown by the constructor
            // itself. Callers must check for null.
            instance = newInstance(Class.forName(this.configuration.getString(key)), contructorArgs);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Impossible d'instancier le composant '" + key + "'", t);
        }

        return instance;
    }

    /**
     * The component under key: the keys listed in "components.shared" answer one instance, built
     * on the first call; any other key a new instance on each call.
     */
    public Object getComponent(String key, Object... contructorArgs) {
        // The lock is released while the instance is built, so two threads can both build one for
        // a shared key. The second check below stores only the first and returns it to both. Null
        // is never cached, so a failing shared key is retried on every call.
        synchronized (sharedComponents) {
            if (sharedComponents.containsKey(key)) {
                return sharedComponents.get(key);
            }
        }
        Object component = instantiate(key, contructorArgs);
        // "components.shared" is read again on each call, and the key must equal one of its
        // entries exactly.
        if (component != null && Arrays.asList(configuration.getStringArray("components.shared")).contains(key)) {
            synchronized (sharedComponents) {
                if (sharedComponents.containsKey(key)) {
                    return sharedComponents.get(key);
                }
                sharedComponents.put(key, component);
            }
        }
        return component;
    }

    /** A new instance on each call, whether or not the key is shared. */
    public Object createComponent(String key, Object... contructorArgs) {
        return instantiate(key, contructorArgs);
    }

    public Object lookup(String key, Object... contructorArgs) {
        return getComponent(key, contructorArgs);
    }

    public Object get(String key, Object... contructorArgs) {
        return getComponent(key, contructorArgs);
    }

    public Object find(String key, Object... contructorArgs) {
        return getComponent(key, contructorArgs);
    }

    public Configuration getConfiguration() {
        return this.configuration;
    }

    @SuppressWarnings({"unchecked"})
    private static <T> T newInstance(Class<T> clazz, Object[] args)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        // A null varargs array, as from an explicit null argument, is treated as no arguments.
        if (null == args) {
            args = new Object[0];
        }
        int arguments = args.length;
        Class<?> parameterTypes[] = new Class<?>[arguments];
        for (int i = 0; i < arguments; i++) {
            // Types come from the runtime classes of the arguments, so a null argument fails here.
            // An Integer argument gives Integer.class, which only the scan in findConstructor can
            // match to an int parameter.
            parameterTypes[i] = args[i].getClass();
        }
        return newInstance(clazz, args, parameterTypes);
    }

    private static <T> T newInstance(Class<T> clazz, Object[] args,
                                     Class<?> parameterTypes[])
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        T answer;
        if (parameterTypes == null) {
            parameterTypes = new Class[0];
        }
        if (args == null) {
            args = new Object[0];
        }

        Constructor<T> constructor = findConstructor(clazz, parameterTypes);
        if (null == constructor) {
            throw new NoSuchMethodException("No such accessible constructor on object: " +
                    clazz.getName());
        }
        answer = constructor.newInstance(args);
        return answer;
    }

    private static <T> Constructor<T> accessibleConstructor(Constructor<T> ctor) {
        // Make sure we can use this constructor
        if (ctor == null) {
            return null;
        }
        // Ignore non-public
        if (!Modifier.isPublic(ctor.getModifiers())) {
            return null;
        }
        // Check this class is public
        if (Modifier.isPublic(ctor.getDeclaringClass().getModifiers())) {
            return ctor;
        } else {
            return null;
        }
    }

    private static <T> Constructor<T> findConstructor(Class<T> type, Class<?>[] parameterTypes) {
        // Find an accessible one if there is one...
        try {
            // getConstructor only matches public constructors with exactly these parameter types.
            // For example, arguments (String, Integer) find (String, Integer) here, but (String,
            // int) or (Object, Integer) are left to the scan below.
            Constructor<T> ctor = type.getConstructor(parameterTypes);
            try {
                ctor.setAccessible(true);
            } catch (SecurityException se) {
                // Suppress setAccessible failure
            }
            return ctor;
        } catch (NoSuchMethodException e) {
        }

        // Was there a compatible accessible constructor...
        int paramCount = parameterTypes.length;
        // The scan returns the first public constructor in the getConstructors array with the same
        // parameter count where every parameter accepts its argument's class. That array has no
        // specified order, so with several compatible constructors the one chosen is not fixed.
        Constructor<?>[] ctors = type.getConstructors();
        for (int i = 0, size = ctors.length; i < size; i++) {
            // Check the same number of parameters
            Class<?>[] ctorParams = ctors[i].getParameterTypes();
            int ctorParamCount = ctorParams.length;
            if (ctorParamCount == paramCount) {
                // Check the parameters match
                boolean match = true;
                for (int p = 0; p < ctorParamCount; p++) {
                    if (!isAssignable(ctorParams[p], parameterTypes[p])) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    // Get accessible version of constructor
                    Constructor<T> ctor = (Constructor<T>) accessibleConstructor(ctors[i]);
                    if (ctor != null) {
                        try {
                            ctor.setAccessible(true);
                        } catch (SecurityException se) {
                            // Suppress setAccessible failure
                        }
                        return ctor;
                    }
                }
            }
        }

        return null;
    }

    /**
     * True when right is left or a subtype of it. For a primitive left, true only when right is
     * exactly its wrapper, with no widening: (int, Integer) is true, (long, Integer) is false.
     */
    public static boolean isAssignable(Class<?> left, Class<?> right) {
        // No automatic widening
        // Simply check
        final boolean leftIsAssignableFromRight = left.isAssignableFrom(right);
        if (leftIsAssignableFromRight) {
            return true;
        } else if (left.isPrimitive()) {
            // Do we have a left primitive?
            Class<?> leftW = wrapperOf(left);
            // void is the one primitive class with no wrapper here.
            if (leftW == null) {
                return false;
            } else {
                // Check for wrapper types
                return leftW.equals(right);
            }
        }
        return false;
    }

    /**
     * Maps each of the eight non-void primitive classes to its wrapper. Any other class, including
     * void and the wrappers themselves, gives null.
     */
    public static Class<?> wrapperOf(Class<?> clazz) {
        if (Boolean.TYPE.equals(clazz)) {
            return Boolean.class;
        }

        if (Float.TYPE.equals(clazz)) {
            return Float.class;
        }

        if (Long.TYPE.equals(clazz)) {
            return Long.class;
        }

        if (Integer.TYPE.equals(clazz)) {
            return Integer.class;
        }

        if (Short.TYPE.equals(clazz)) {
            return Short.class;
        }

        if (Byte.TYPE.equals(clazz)) {
            return Byte.class;
        }

        if (Double.TYPE.equals(clazz)) {
            return Double.class;
        }

        if (Character.TYPE.equals(clazz)) {
            return Character.class;
        }

        return null;
    }

}
