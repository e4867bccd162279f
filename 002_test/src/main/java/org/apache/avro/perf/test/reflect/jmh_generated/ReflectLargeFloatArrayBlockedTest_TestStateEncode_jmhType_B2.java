/*
 * Holds, for each instance, six volatile int flags, set-up and tear-down for trial, iteration and
 * invocation. Each flag is paired with a static AtomicIntegerFieldUpdater that gives atomic
 * read-modify-write on the flag of whichever instance it is handed. The six updaters are shared by
 * all instances and built once at class initialization, while the flags, all starting at 0, belong
 * to each object.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Extends ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B1 with fields only and no
 * methods.
 */
public class ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2 extends ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B1 {
   
   /**
    * Declared volatile because AtomicIntegerFieldUpdater refuses a non-volatile int field.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * Bound to this field by its name string, so renaming the field without changing the string
    * breaks class loading.
    */
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
   
   /**
    * The invocation pair follows the same pattern with its own fields, so its updaters do not
    * touch the trial or iteration flags.
    */
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}
