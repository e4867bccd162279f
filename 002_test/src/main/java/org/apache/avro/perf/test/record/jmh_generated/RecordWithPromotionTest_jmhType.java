/*
 * Concrete class whose whole behaviour comes from the class it extends.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordWithPromotionTest_jmhType extends RecordWithPromotionTest_jmhType_B3 {
}
