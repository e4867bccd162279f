/*
 * Carries six public volatile int flags, grouped as setup and tear pairs for trial, iteration and
 * invocation, and one static AtomicIntegerFieldUpdater per flag through which the flag can be read
 * and swapped atomically, for instance by compareAndSet. Each updater is created once for the
 * class and serves all instances; the flags are per instance and hold zero until something changes
 * them.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericWithDefaultTest_TestStateDecode_jmhType_B2 extends GenericWithDefaultTest_TestStateDecode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater looks the field up by this exact name and requires a volatile int, throwing during
    * class initialization if either fails.
    */
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithDefaultTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Performs no initialization; every flag starts at zero.
    */
   public GenericWithDefaultTest_TestStateDecode_jmhType_B2() {
   }
}
