/*
 * Holds six volatile int fields, a setup and a tear counterpart for each of trial, iteration and
 * invocation. Beside them sit static updaters that give atomic reads, writes and compare-and-set
 * on those ints for any instance of this class or its subclasses.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordTest_jmhType_B2 extends RecordTest_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> setupTrialMutexUpdater;
   /**
    * Unlike its five siblings, this updater is created at its declaration, which runs before the
    * static block in textual order.
    */
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordTest_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Looks up the remaining fields reflectively. A misspelled name here shows up as an
      // initialization error the first time the class is used.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "setupTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordTest_jmhType_B2.class, "tearInvocationMutex");
   }
}
