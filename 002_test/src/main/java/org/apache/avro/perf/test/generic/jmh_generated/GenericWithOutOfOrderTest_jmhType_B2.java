/*
 * Gives six public volatile int flags, setup and tear pairs for trial, iteration and invocation, a
 * static AtomicIntegerFieldUpdater each, so any instance's flag can be updated atomically. The
 * updaters are shared across instances, and each instance's flags start at zero.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericWithOutOfOrderTest_jmhType_B2 extends GenericWithOutOfOrderTest_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater requires this exact name to refer to a volatile int field of this class; a
    * mismatch makes class initialization throw.
    */
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Sets nothing, so each flag stays at zero.
    */
   public GenericWithOutOfOrderTest_jmhType_B2() {
   }
}
