/*
 * Adds six volatile int fields to the inherited state, arranged as setup and tear pairs for trial,
 * iteration and invocation. It also adds six static updaters that perform atomic get, set and
 * compare-and-set on the matching field of a given instance. Each updater is created once in the
 * static block and reused for all objects.
 */
package org.apache.avro.perf.test.record.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ResolvingRecordTest_TestStateDecode_jmhType_B2 extends ResolvingRecordTest_TestStateDecode_jmhType_B1 {
   /**
    * The fields are volatile ints, the only kind AtomicIntegerFieldUpdater accepts. They start at
    * 0 in a new instance.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * This is final without an initializer, so it must be assigned exactly once in the static
    * block.
    */
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater;
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater;
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater;
   public static final AtomicIntegerFieldUpdater<ResolvingRecordTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater;

   static {
      // Looks up each field by its exact name. A typo makes newUpdater throw and aborts class
      // initialization.
      setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
      tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
      setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
      tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
      setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
      tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ResolvingRecordTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
   }
}
