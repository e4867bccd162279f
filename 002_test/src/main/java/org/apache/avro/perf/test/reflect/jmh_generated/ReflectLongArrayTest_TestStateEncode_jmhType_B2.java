/*
 * Extends the parent class with six volatile int fields, each given a static
 * AtomicIntegerFieldUpdater bound to the field by name. An updater allows atomic changes such as
 * compareAndSet on its field in any instance, with no separate atomic object kept per instance.
 * All fields start at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLongArrayTest_TestStateEncode_jmhType_B2 extends ReflectLongArrayTest_TestStateEncode_jmhType_B1 {
    /**
     * newUpdater requires this field to be a volatile int; any other modifier or type makes it
     * throw while the class is being initialized.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The literal name must match the field, or initialization of the class fails.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class,
                "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class,
                "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater;

    static {
        // Static blocks run once per class, so each updater is a single object shared across every
        // instance.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // Typed to this class, the updater acts only on instances of this class or its subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
    }
}
