/*
 * Extends the parent class with six volatile int fields, and pairs each one with a static
 * AtomicIntegerFieldUpdater that finds it by name. The updaters allow atomic operations such as
 * compareAndSet on these fields in any instance, while each instance stores plain ints. Every
 * field starts at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLongArrayTest_jmhType_B2 extends ReflectLongArrayTest_jmhType_B1 {
    /**
     * Must stay a volatile int, because newUpdater throws at class initialization for any other
     * kind of field.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> setupTrialMutexUpdater;

    static {
        // A rename of the field has to be mirrored in this string, or class initialization fails.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> setupIterationMutexUpdater;

    static {
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // This updater is created once, shared by all instances, and works only on objects of this
        // class or its subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_jmhType_B2.class,
                "tearInvocationMutex");
    }
}
