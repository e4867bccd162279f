/*
 * Adds six volatile int fields to the parent class, each paired with a static
 * AtomicIntegerFieldUpdater that reaches it by name. The updaters give atomic reads, writes and
 * compareAndSet on these fields in any instance, without one atomic wrapper per instance. Each
 * field starts at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLargeFloatArrayTest_jmhType_B2 extends ReflectLargeFloatArrayTest_jmhType_B1 {
    /**
     * newUpdater accepts only a volatile int field, so this declaration must keep both the
     * modifier and the type, or class initialization throws.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The string has to match the field name exactly; a mismatch makes class initialization
        // fail.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class,
                "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class,
                "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> setupIterationMutexUpdater;

    static {
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // Built once in a static block, this updater is shared by all instances and works only on
        // objects of this class or its subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_jmhType_B2.class, "tearInvocationMutex");
    }
}
