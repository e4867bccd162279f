/*
 * Concrete class that adds nothing to the superclass it extends.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordWithDefaultTest_jmhType extends RecordWithDefaultTest_jmhType_B3 {
}
