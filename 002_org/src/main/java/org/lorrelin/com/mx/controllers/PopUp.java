/*
 * Runs indefinitely, handing HomeController.hc.createPopUps to the JavaFX application thread every
 * ten minutes (600000 ms); an interrupt during the sleep is printed and the loop continues.
 */
package org.lorrelin.com.mx.controllers;

import java.sql.Timestamp;

import javafx.application.Platform;

public class PopUp extends Thread {

    int contador = 0;

    @Override
    public void run() {
        System.out.println("R*1 ---------------- Empieza metodo run en hilo popups -------------------------" + new Timestamp(System.currentTimeMillis()));
        while (true) {
            Platform.runLater(() -> {
                HomeController.hc.createPopUps();
            });

            try {
                Thread.sleep(600000);

            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

    }

}
