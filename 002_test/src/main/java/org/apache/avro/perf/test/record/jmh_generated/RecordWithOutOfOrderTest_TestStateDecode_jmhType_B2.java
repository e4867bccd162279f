/*
 * Adds to the inherited state six volatile int fields, setup and tear for each of trial, iteration
 * and invocation, plus six static AtomicIntegerFieldUpdater instances. Each updater is bound to
 * the field whose name it passes to newUpdater, so a call such as
 * setupTrialMutexUpdater.compareAndSet(obj, 0, 1) changes only obj's setupTrialMutex. All bindings
 * happen once, when the class initializes.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2 extends RecordWithOutOfOrderTest_TestStateDecode_jmhType_B1 {
   /**
    * These fields are public and volatile, which satisfies the access and type checks newUpdater
    * performs on each field.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is declared final without a value, so the static block below is its single assignment.
    */
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // If any field name given here does not exist, newUpdater throws, and the class fails to
      // initialize instead of failing later on first use.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(RecordWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
   }
}
