/*
 * Holds the process-wide ExecutorFactory in a volatile static field. The field is set to a
 * DefaultExecutorFactory during class initialization.
 */
package binder;

public final class ExecutorProvider {
    private static volatile ExecutorFactory factory;

    static {
        factory = new DefaultExecutorFactory();
    }

    public static ExecutorFactory getFactory() {
        return factory;
    }
}
