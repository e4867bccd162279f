/*
 * Concrete class declaring no members, relying entirely on its superclass.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordWithOutOfOrderTest_TestStateDecode_jmhType extends RecordWithOutOfOrderTest_TestStateDecode_jmhType_B3 {
}
