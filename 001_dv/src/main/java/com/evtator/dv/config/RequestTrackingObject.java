/*
 * Bundles a request id, a lookup string and a Promise into one value object whose equality and
 * hash depend on all three fields. The fields are public and final, so they are fixed once the
 * constructor returns.
 */
package com.evtator.dv.config;

import com.evtator.dv.util.Promise;

public class RequestTrackingObject<U> {
	public final long requestId;
	public final String lookupString;
	public final Promise requestPromise;

	public RequestTrackingObject(final long id, final String lookup, final Promise promise) {
		requestId = id;
		lookupString = lookup;
		requestPromise = promise;
	}

	@Override
	public String toString() {
		return (String.format("Id: [%d] lookupString: [%s] promise: [%s]", requestId, lookupString, requestPromise));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Casting requestId to int keeps only its low 32 bits, so ids that differ only above bit
		// 31 hash alike; a null lookup string or promise adds 0.
		result = ((prime * result) + ((int) requestId));
		result = ((prime * result) + ((lookupString == null) ? 0 : lookupString.hashCode()));
		result = ((prime * result) + ((requestPromise == null) ? 0 : requestPromise.hashCode()));
		return (result);
	}

	/**
	 * Two null lookup strings or two null promises count as equal; non-null promises are compared
	 * with Promise's own equals. The getClass check means a subclass instance never equals a base
	 * instance.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return (true);
		}

		if (obj == null) {
			return (false);
		}

		if (getClass() != obj.getClass()) {
			return (false);
		}

		final RequestTrackingObject other = (RequestTrackingObject) obj;

		if (requestId != other.requestId) {
			return (false);
		}

		if (lookupString == null) {
			if (other.lookupString != null) {
				return (false);
			}
		}
		else if (!lookupString.equals(other.lookupString)) {
			return (false);
		}

		if (requestPromise == null) {
			if (other.requestPromise != null) {
				return (false);
			}
		}
		else if (!requestPromise.equals(other.requestPromise)) {
			return (false);
		}

		return (true);
	}
}
