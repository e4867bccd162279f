/*
 * Extends the parent class with six volatile int fields, each paired with a static
 * AtomicIntegerFieldUpdater that reaches that field by name in any instance. Through the updaters,
 * other code can read and change a field atomically, for example with compareAndSet, without a
 * separate atomic object for each instance. Every field starts at zero, the int default.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectLargeFloatArrayBlockedTest_jmhType_B2 extends ReflectLargeFloatArrayBlockedTest_jmhType_B1 {
    /**
     * This field must stay a volatile int, because newUpdater throws when the class is initialized
     * if the named field is not volatile or not an int.
     */
    public volatile int setupTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> setupTrialMutexUpdater;

    static {
        // The field is found by this string, so renaming the field without updating the string
        // makes class initialization fail.
        setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class,
                "setupTrialMutex");
    }
    public volatile int tearTrialMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> tearTrialMutexUpdater;

    static {
        tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class,
                "tearTrialMutex");
    }

    public volatile int setupIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> setupIterationMutexUpdater;

    static {
        // A static block runs once per class, so a single updater is shared by every instance and
        // works on whichever instance it is given.
        setupIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class, "setupIterationMutex");
    }
    public volatile int tearIterationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> tearIterationMutexUpdater;

    static {
        tearIterationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class, "tearIterationMutex");
    }

    public volatile int setupInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> setupInvocationMutexUpdater;

    static {
        setupInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class, "setupInvocationMutex");
    }
    public volatile int tearInvocationMutex;

    public static final AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_jmhType_B2> tearInvocationMutexUpdater;

    static {
        // This updater is bound to this exact class, so it works only on instances of this class
        // or its subclasses.
        tearInvocationMutexUpdater = AtomicIntegerFieldUpdater
                .newUpdater(ReflectLargeFloatArrayBlockedTest_jmhType_B2.class, "tearInvocationMutex");
    }
}
