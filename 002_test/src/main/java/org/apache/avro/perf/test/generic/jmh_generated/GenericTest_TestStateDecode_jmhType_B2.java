/*
 * Holds six public volatile int flags, paired as setup and tear for trial, iteration and
 * invocation, each with a static AtomicIntegerFieldUpdater that lets callers change that flag
 * atomically on any instance. The updaters are static, so one of each serves every instance, while
 * each instance keeps its own flag values, which start at zero.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericTest_TestStateDecode_jmhType_B2 extends GenericTest_TestStateDecode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * The string must name a volatile int field of this class exactly; renaming the field alone
    * makes newUpdater throw while the class is initialized.
    */
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Leaves every flag at its default of zero.
    */
   public GenericTest_TestStateDecode_jmhType_B2() {
   }
}
