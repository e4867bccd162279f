/*
 * Declares paired set-up and tear-down int flags for trial, iteration and invocation, all
 * volatile. Each flag gets a static AtomicIntegerFieldUpdater so that code can read, set or
 * compare-and-set it on a given instance. All instances share the six updaters, while each
 * instance holds its own six flags, all starting at 0.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Adds state only; ReflectIntArrayTest_TestStateEncode_jmhType_B1 supplies the rest.
 */
public class ReflectIntArrayTest_TestStateEncode_jmhType_B2 extends ReflectIntArrayTest_TestStateEncode_jmhType_B1 {
   
   /**
    * volatile is required here, because newUpdater checks for it and throws
    * IllegalArgumentException otherwise.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * The string "setupTrialMutex" ties this updater to the field above, and a mismatch fails class
    * initialization.
    */
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
   
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}
