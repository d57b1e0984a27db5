package org.pjsip.pjsua2;

import java.util.ArrayList;

/** Stand-in for the binding's VideoDevInfoVector (a std::vector of VideoDevInfo): add, get, size, isEmpty. */
public class VideoDevInfoVector extends ArrayList<VideoDevInfo> {
}
