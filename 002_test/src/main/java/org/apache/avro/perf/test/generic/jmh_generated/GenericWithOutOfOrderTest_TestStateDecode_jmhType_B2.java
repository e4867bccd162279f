/*
 * Keeps six public volatile int flags, one setup and one tear flag for each of trial, iteration
 * and invocation, and a static AtomicIntegerFieldUpdater for each flag so that its value on any
 * instance can be changed atomically with compare-and-set. The updaters are built once when the
 * class loads and are shared, whereas the flag values are per instance and start at zero.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2 extends GenericWithOutOfOrderTest_TestStateDecode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * Because the field is found by this name through reflection, the string and the field
    * declaration must stay identical, or class initialization throws.
    */
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Leaves all six flags at their zero default.
    */
   public GenericWithOutOfOrderTest_TestStateDecode_jmhType_B2() {
   }
}
