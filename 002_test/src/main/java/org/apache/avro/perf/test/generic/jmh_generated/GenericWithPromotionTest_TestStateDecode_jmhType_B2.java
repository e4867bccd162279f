/*
 * Holds six public volatile int flags, arranged as setup and tear pairs for the trial, iteration
 * and invocation levels, each with its own static AtomicIntegerFieldUpdater that allows atomic
 * compare-and-set on that flag for any instance. One updater per flag is created when the class
 * loads and is shared by all instances; the flags are stored per instance and are zero at
 * construction.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class GenericWithPromotionTest_TestStateDecode_jmhType_B2 extends GenericWithPromotionTest_TestStateDecode_jmhType_B1 {
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * The field is located by this string, which must match a volatile int field declared here, or
    * newUpdater throws during class initialization.
    */
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public static final AtomicIntegerFieldUpdater<GenericWithPromotionTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(GenericWithPromotionTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");

   /**
    * Does no work, leaving every flag at zero.
    */
   public GenericWithPromotionTest_TestStateDecode_jmhType_B2() {
   }
}
