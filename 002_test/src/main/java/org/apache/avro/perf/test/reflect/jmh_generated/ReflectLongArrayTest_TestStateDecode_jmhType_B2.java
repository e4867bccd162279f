/*
 * Extends the parent class with six volatile int fields, each given a static
 * AtomicIntegerFieldUpdater bound to the field by name. Other code can use an updater to change
 * its field atomically on any instance, for example with compareAndSet, while each instance stores
 * only a plain int. All fields start at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLongArrayTest_TestStateDecode_jmhType_B2 extends ReflectLongArrayTest_TestStateDecode_jmhType_B1 {
    /**
     * This must remain a volatile int, because newUpdater throws during class initialization for a
     * field that is not volatile or not an int.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The field name is passed as a string, so renaming the field alone breaks class
        // initialization.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class,
                "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class,
                "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;

    static {
        // One updater per field is created when the class is initialized and is then reused for
        // every instance.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLongArrayTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // The updater is bound to this class, so it operates only on instances of this class or
        // its subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLongArrayTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
    }
}
