// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the media lines of a call.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class CallMediaInfoVector {

	private final List<CallMediaInfo> items = new ArrayList<>();

	void add(CallMediaInfo value) {
		items.add(value);
	}

	public int size() {
		return items.size();
	}

	public CallMediaInfo get(int i) {
		return items.get(i);
	}
}
