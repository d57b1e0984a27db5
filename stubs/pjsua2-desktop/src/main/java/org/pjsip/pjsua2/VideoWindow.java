package org.pjsip.pjsua2;

/** Plain stand-in for the binding's VideoWindow (nothing is rendered). */
public class VideoWindow {
}
