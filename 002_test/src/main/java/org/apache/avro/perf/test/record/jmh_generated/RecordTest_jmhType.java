/*
 * Concrete class that adds no members to the superclass it extends.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordTest_jmhType extends RecordTest_jmhType_B3 {
}
