/*
 * Declares six public volatile int flags, a setup and a tear flag for each of trial, iteration and
 * invocation, and gives each one a static AtomicIntegerFieldUpdater so its value can be compared
 * and set atomically. One updater per flag is shared by every instance, while the flag values
 * themselves belong to each instance and begin at zero.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericTest_TestStateEncode_jmhType_B2 extends GenericTest_TestStateEncode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater checks at class initialization that the named field exists and is a volatile int,
    * so the string and the field name must change together.
    */
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Adds no work; all flags keep their zero default.
    */
   public GenericTest_TestStateEncode_jmhType_B2() {
   }
}
