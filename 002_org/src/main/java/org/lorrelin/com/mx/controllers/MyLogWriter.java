/*
 * Log writer that prints each pjsua2 log message to standard output.
 */
package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class MyLogWriter extends LogWriter 
{
    @Override
    public void write(LogEntry entry)
    {
        System.out.println(entry.getMsg());
    }
}
