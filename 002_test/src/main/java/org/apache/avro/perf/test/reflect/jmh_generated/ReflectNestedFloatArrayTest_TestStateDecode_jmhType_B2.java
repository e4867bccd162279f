/*
 * Adds six volatile int fields to the parent class, each with a static AtomicIntegerFieldUpdater
 * bound to that field's name. Through an updater, other code can perform atomic operations such as
 * compareAndSet on its field in any instance of this class. No separate atomic object is needed
 * for each instance, because every instance keeps only a plain int per field. All six fields start
 * at zero.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2
        extends ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B1 {
    /**
     * Keep this field volatile and of type int, since newUpdater throws an exception during class
     * initialization for any other field.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The updater locates the field by this exact string, so renaming the field without
        // updating the string makes class initialization fail.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;

    static {
        // Every updater is built once when the class is initialized and is then shared by all
        // instances.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // Bound to this class, the updater works only on instances of this class or its subclasses
        // and rejects objects of any other type.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectNestedFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
    }
}
