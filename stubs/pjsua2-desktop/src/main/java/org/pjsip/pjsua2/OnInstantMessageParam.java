package org.pjsip.pjsua2;

/** Stand-in for the binding's OnInstantMessageParam (the stand-in delivers no MESSAGE requests). */
public class OnInstantMessageParam {
}
