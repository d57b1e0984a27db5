// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the transport types, as plain ints.
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e {

	public final static int PJSIP_TRANSPORT_UDP = 1;
}
