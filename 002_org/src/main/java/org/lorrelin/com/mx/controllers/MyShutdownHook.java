/*
 * When run, interrupts the wrapped thread, which was renamed pjsua2thread at construction, and
 * waits for it to finish; join errors are ignored.
 */
package org.lorrelin.com.mx.controllers;

public class MyShutdownHook extends Thread {

    Thread thread;

    public MyShutdownHook(Thread thread) {
        this.thread = thread;
        this.thread.setName("pjsua2thread");
    }

    public void run() {
        this.thread.interrupt();
        try {
                this.thread.join();
        } catch (Exception e) { }
    }

}
