/*
 * Adds to each instance three pairs of volatile int flags, set-up and tear-down for trial,
 * iteration and invocation. Each flag has a static AtomicIntegerFieldUpdater created once when the
 * class initializes. Passing an instance to an updater gives atomic get, set and compareAndSet on
 * that instance's field. This avoids an AtomicInteger object per instance.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Holds fields only and extends ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B1, so
 * any subclass instance has both sets of state.
 */
public class ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2 extends ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B1 {
   
   /**
    * Both flags start at 0. compareAndSet(obj, 0, 1) lets one caller claim a flag, and it stays
    * claimed until 0 is written back.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater requires the named field to be a volatile int of this class. A wrong name or type
    * throws during class initialization.
    */
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   
   /**
    * Kept apart from the other four flags, so updating one never changes another.
    */
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}
