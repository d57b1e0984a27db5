package org.pjsip.pjsua2;

/** Stand-in for the binding's OnCallMediaStateParam (no members; read Call.getInfo()). */
public class OnCallMediaStateParam {
}
