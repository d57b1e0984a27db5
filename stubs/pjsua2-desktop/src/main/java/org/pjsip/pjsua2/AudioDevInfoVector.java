package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's AudioDevInfoVector (a std::vector of AudioDevInfo): add, get, size, isEmpty. */
public class AudioDevInfoVector extends ArrayList<AudioDevInfo> {
}
