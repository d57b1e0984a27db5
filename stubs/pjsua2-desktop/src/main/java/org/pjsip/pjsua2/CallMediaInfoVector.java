package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's CallMediaInfoVector (a std::vector of CallMediaInfo): add, get, size, isEmpty. */
public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
