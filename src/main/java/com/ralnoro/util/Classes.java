package com.ralnoro.util;

/**
 * Class loading utilities.
 */
public class Classes {

    /**
     * Loads the named class.
     *
     * @param className the fully qualified class name
     * @param loader the class loader to use; when null, the requester's class loader is used,
     *        and when the requester is null too, the context class loader
     * @param requester the object asking for the class, may be null
     * @return the class
     * @throws ClassNotFoundException if the class cannot be found
     */
    public static Class loadClass(String className, ClassLoader loader, Object requester) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException();
        }
        if (loader == null && requester != null) {
            loader = requester.getClass().getClassLoader();
        }
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }
        return Class.forName(className, true, loader);
    }
}
