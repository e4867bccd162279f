/*
 * Instantiable leaf of the B3 chain, with an empty public constructor.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

public class LongTest_TestStateEncode_jmhType extends LongTest_TestStateEncode_jmhType_B3 {

  public LongTest_TestStateEncode_jmhType()  {
  }
}
