/*
 * Defines six public volatile int flags, a setup and a tear flag at each of the trial, iteration
 * and invocation levels, each backed by a static AtomicIntegerFieldUpdater that performs atomic
 * reads and compare-and-set operations on that flag for a given instance. A single updater per
 * flag is shared across instances, while every instance stores its own flag values, all zero at
 * construction.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericWithDefaultTest_TestStateEncode_jmhType_B2 extends GenericWithDefaultTest_TestStateEncode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * The name string is resolved when the class initializes; if it does not match a volatile int
    * field here, newUpdater throws.
    */
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Does nothing further, so every flag remains zero.
    */
   public GenericWithDefaultTest_TestStateEncode_jmhType_B2() {
   }
}
