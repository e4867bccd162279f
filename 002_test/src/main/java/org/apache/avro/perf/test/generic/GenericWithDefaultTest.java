/*
 * Two empty public static nested types, each with only an implicit constructor.
 */
package org.apache.avro.perf.test.generic;

public class GenericWithDefaultTest {
	public static class TestStateDecode {
	}

	public static class TestStateEncode {
	}
}
