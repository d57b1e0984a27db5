package org.pjsip.pjsua2;

/** Stand-in for the binding's BuddyConfig: only the type is used (nothing creates one). */
public class BuddyConfig {
}
