/*
 * Adds three setup and tear pairs of volatile int fields, for trial, iteration and invocation, to
 * the inherited state, with a static updater bound to each. The updaters let callers change a
 * field atomically on a chosen instance without allocating an atomic wrapper object per field.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ResolvingRecordTest_jmhType_B2 extends ResolvingRecordTest_jmhType_B1 {
   /**
    * Each field starts at 0 and stays volatile, so that updates made through the updaters are
    * visible across threads.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is static, so one updater instance serves every object of this class and its subclasses.
    */
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Creates all six updaters when the class first loads. The field names in the strings must
      // match the declarations above.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_jmhType_B2.class, "tearInvocationMutex");
   }
}
