/*
 * Concrete leaf of the B3 chain, created through an empty public constructor.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

public class LongTest_TestStateDecode_jmhType extends LongTest_TestStateDecode_jmhType_B3 {

  public LongTest_TestStateDecode_jmhType()  {
  }
}
