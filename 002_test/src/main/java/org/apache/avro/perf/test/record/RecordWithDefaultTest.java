/*
 * One empty public static nested type with only its implicit constructor.
 */
package org.apache.avro.perf.test.record;

public class RecordWithDefaultTest {
	public static class TestStateDecode {
	}
}
