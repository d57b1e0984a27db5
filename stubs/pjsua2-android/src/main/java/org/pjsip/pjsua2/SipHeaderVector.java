// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): a list of SIP headers.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class SipHeaderVector {

	final List<SipHeader> items = new ArrayList<>();

	public void add(SipHeader value) {
		items.add(value);
	}
}
