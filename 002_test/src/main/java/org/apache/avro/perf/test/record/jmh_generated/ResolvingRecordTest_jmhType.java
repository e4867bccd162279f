/*
 * Concrete class that inherits everything and declares no members.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class ResolvingRecordTest_jmhType extends ResolvingRecordTest_jmhType_B3 {
}
