/*
 * Concrete class that extends its superclass without adding any members.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordWithPromotionTest_TestStateDecode_jmhType extends RecordWithPromotionTest_TestStateDecode_jmhType_B3 {
}
