/*
 * Adds six volatile int fields to the parent class, each with a static AtomicIntegerFieldUpdater
 * bound to that field's name. An updater gives atomic operations such as compareAndSet or
 * getAndSet on its field in any instance of this class. Each instance keeps only a plain int per
 * field, with no separate atomic object. All six fields start at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2
        extends ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B1 {
    /**
     * Keep this field volatile and of type int, since newUpdater rejects any other field with an
     * exception while the class is being initialized.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The name string must match the field exactly, or initialization of this class fails and
        // the class cannot be used.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;

    static {
        // Each updater is built once when the class is initialized and is then shared by every
        // instance of the class.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // Because the updater is tied to this class, handing it an object of an unrelated type
        // fails instead of touching another field.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
    }
}
