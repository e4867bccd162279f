/*
 * Extends the inherited state with six volatile int fields, paired as setup and tear for trial,
 * iteration and invocation, plus a static AtomicIntegerFieldUpdater bound to each. All six
 * updaters are assigned in the static block. The result is that updates to any of these ints are
 * atomic on a given instance and visible to other threads.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordWithDefaultTest_TestStateDecode_jmhType_B2 extends RecordWithDefaultTest_TestStateDecode_jmhType_B1 {
   /**
    * These fields are volatile because the updater API requires it. For example,
    * compareAndSet(obj, 0, 1) succeeds for the first caller and fails for any later caller until
    * something stores 0 again.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is final with no initializer, so the static block must assign it exactly once or the
    * class does not compile.
    */
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Resolves each field name once at class load. Renaming a field without changing its string
      // here makes initialization throw.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
   }
}
