/*
 * Concrete class that inherits all members and adds none of its own.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordWithOutOfOrderTest_jmhType extends RecordWithOutOfOrderTest_jmhType_B3 {
}
