/*
 * Concrete class that inherits all its state from its superclass and declares nothing new.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class RecordTest_TestStateDecode_jmhType extends RecordTest_TestStateDecode_jmhType_B3 {
}
