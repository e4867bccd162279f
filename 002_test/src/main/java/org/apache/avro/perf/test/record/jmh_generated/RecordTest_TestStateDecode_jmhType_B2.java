/*
 * Adds six volatile int fields to the inherited state, grouped as setup and tear pairs for the
 * trial, iteration and invocation levels. It also builds one static AtomicIntegerFieldUpdater per
 * field, so code holding an instance can read, set or compare-and-set each int atomically without
 * keeping a separate AtomicInteger object per field.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordTest_TestStateDecode_jmhType_B2 extends RecordTest_TestStateDecode_jmhType_B1 {
   /**
    * Each field starts at 0. The fields must stay volatile ints, because
    * AtomicIntegerFieldUpdater.newUpdater rejects a field of any other type or one without
    * volatile.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;
   /**
    * This updater is set in its declaration, so it is ready before the static block below runs.
    * The string must match the field name exactly, or newUpdater throws and class initialization
    * fails.
    */
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Binds the other five updaters by field name. There is one shared updater per class, while
      // the int it changes lives in each instance.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
   }
}
