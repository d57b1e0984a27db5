/* Stand-in for PJSIP's native libpjsua2: empty, so that System.loadLibrary("pjsua2") succeeds;
   the work is done in Java by sipstub.engine. */
