// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): a list of digest credentials.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

public class AuthCredInfoVector {

	final List<AuthCredInfo> items = new ArrayList<>();

	public void add(AuthCredInfo value) {
		items.add(value);
	}
}
