package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's CodecInfoVector (a std::vector of CodecInfo): add, get, size, isEmpty. */
public class CodecInfoVector extends ArrayList<CodecInfo> {
}
