package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's StringVector (a std::vector of String): add, get, size, isEmpty. */
public class StringVector extends ArrayList<String> {
}
