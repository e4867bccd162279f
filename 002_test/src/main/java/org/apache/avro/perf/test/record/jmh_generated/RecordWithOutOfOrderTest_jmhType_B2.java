/*
 * Places six volatile int fields on the inherited state, a setup and a tear field for each of the
 * trial, iteration and invocation levels. Matching static updaters allow lock-free atomic changes
 * to those ints on any instance. The updaters are shared by the class, while the field values
 * belong to individual objects.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordWithOutOfOrderTest_jmhType_B2 extends RecordWithOutOfOrderTest_jmhType_B1 {
   /**
    * Each field defaults to 0 until an updater or a direct write changes it. Being volatile, a
    * write on one thread is seen by reads on other threads.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is assigned in the static block, not inline, like every other updater here.
    */
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Resolves each updater against its field once per class load. The name strings must track
      // the field names exactly.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_jmhType_B2.class, "tearInvocationMutex");
   }
}
