/*
 * Declares three pairs of volatile int fields, setup and tear for trial, iteration and invocation,
 * alongside static updaters that perform atomic operations on them. The updaters are typed to this
 * class, so they accept instances of it or its subclasses. A value of any other type passed to
 * them causes a ClassCastException.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordWithDefaultTest_jmhType_B2 extends RecordWithDefaultTest_jmhType_B1 {
   /**
    * All six flags start at 0 on a new instance. They keep their volatile int type so the updaters
    * below can bind to them.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is a static final field, so one updater serves every instance. It carries no per-object
    * state.
    */
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithDefaultTest_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Binds all six updaters by name in declaration order. Each string must equal its field's
      // name.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithDefaultTest_jmhType_B2.class, "tearInvocationMutex");
   }
}
