// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the parameter of Call.onCallMediaState (the media are read through Call.getInfo).
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
