/*
 * Extends the parent class with six volatile int fields, and gives each one a static
 * AtomicIntegerFieldUpdater that finds the field by its name. With the updaters, the fields of any
 * instance can be changed atomically, for example through compareAndSet, while every instance
 * stores only plain ints. Each field holds zero until something writes to it.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2
        extends ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B1 {
    /**
     * The updater requires a volatile int, so changing this field's modifier or type makes
     * newUpdater throw when the class is initialized.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The updater is looked up by the literal field name, so any rename must change this
        // string as well, or class initialization fails.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater;

    static {
        // Static initialization runs once per class, so this single updater serves every instance
        // of it.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // This updater is typed to this class, so it acts only on instances of this class or its
        // subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
    }
}
