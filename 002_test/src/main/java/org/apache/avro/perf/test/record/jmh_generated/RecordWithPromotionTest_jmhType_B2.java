/*
 * Extends the inherited state with six volatile int fields, setup and tear for trial, iteration
 * and invocation, each paired with a static AtomicIntegerFieldUpdater. Through an updater, code
 * can compare-and-set a field on a specific instance. For example, moving it from 0 to 1 succeeds
 * for exactly one thread racing on the same object.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordWithPromotionTest_jmhType_B2 extends RecordWithPromotionTest_jmhType_B1 {
   /**
    * These fields default to 0. The volatile modifier is required here, since newUpdater rejects
    * non-volatile fields.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * One updater per field is shared by every instance through this static final reference.
    */
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithPromotionTest_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Binds the six updaters by field name during class initialization. Any mismatch between
      // string and field throws before the class can be used.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithPromotionTest_jmhType_B2.class, "tearInvocationMutex");
   }
}
