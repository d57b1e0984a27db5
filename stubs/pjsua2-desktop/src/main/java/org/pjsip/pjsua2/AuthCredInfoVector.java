package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's AuthCredInfoVector (a std::vector of AuthCredInfo): add, get, size, isEmpty. */
public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
