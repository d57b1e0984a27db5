/*
 * Watches the host's network interfaces on a JavaFX background task and drives the home screen's
 * registration and connectivity display from what it finds. The task first fills activeNetworkList
 * and activeNetworkInterface through getActiveNetworkList. It then loops indefinitely: while the
 * watched interface stays up it polls every five seconds and refreshes the registration view. Once
 * that interface is null or down, it clears the shared state, marks the home screen not connected
 * and rescans every two seconds until an interface appears or thirty minutes pass.
 */
package org.lorrelin.com.mx.controllers;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.lorrelin.com.mx.beans.NetworkBean;
import org.pjsip.pjsua2.pjsip_status_code;

public class NetworkService extends Service {

    public ArrayList<NetworkBean> activeNetworkList = new ArrayList<NetworkBean>();
    /**
     * The first qualifying interface of the latest scan; null skips the five-second loop straight
     * into the rescan path.
     */
    public NetworkInterface activeNetworkInterface = null;
    private final String className = "NetworkService";

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {

            protected Void call() throws Exception {
                getActiveNetworkList();
                while (true) {
                    if (activeNetworkList != null && activeNetworkList.size() >= 0) {
                        while (activeNetworkInterface != null && activeNetworkInterface.isUp()) {
                            // Refreshes the registration view unless registrationCode is 120 and
                            // registrationState equals the text of PJSIP_SC_OK; either one
                            // differing triggers an update.
                            if (!(HomeController.hc.registrationCode == 120) || !HomeController.hc.registrationState.equals(pjsip_status_code.PJSIP_SC_OK.toString())) {
                                HomeController.hc.updateRegUI();
                            }
                            Thread.sleep(5000); //poll every 5 sec
                            Thread.currentThread().setName("NetworkThread");
                        }
                        // Reached when the watched interface is null or down: old entries and the
                        // interface are dropped and the registration values reset, so the next
                        // scan starts from an empty list.
                        activeNetworkList.clear();
                        HomeController.hc.notConnected();
                        activeNetworkInterface = null;

                        HomeController.hc.registrationCode = 0;
                        HomeController.hc.registrationState = null;

                        final long start = System.currentTimeMillis();
                        // 1800000 ms is 30 minutes counted from start; after that the message is
                        // shown and the outer loop, still finding no interface, resets and begins
                        // a fresh 30-minute wait.
                        final long timeout = 1800000L;//30 min timeout

                        while (activeNetworkList.size() == 0) { //poll every 2 sec until a network is found
                            getActiveNetworkList();
                            Thread.sleep(2000);

                            if (System.currentTimeMillis() > (start + timeout)) {
                                final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                final Calendar cal = Calendar.getInstance();
                                LoginController.LOGGER.logp(Level.INFO, className, "Not connected to internet since " + df.format(cal.getTime()) + " will pop up error message", className);
                                HomeController.hc.showNetworkDownMessage();
                                break;
                            }
                        }
                        // Announces recovery only when the scan found an interface that is still
                        // up; after a timeout break with nothing found this is skipped.
                        if (activeNetworkList.size() > 0 && activeNetworkInterface != null && activeNetworkInterface.isUp()) {
                            final DateFormat dfInternet = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            final Calendar calInternet = Calendar.getInstance();
                            LoginController.LOGGER.logp(Level.INFO, className, "Internet Found at  " + dfInternet.format(calInternet.getTime()), className);
                            HomeController.hc.updateRegUI();
                        }
                    }
                }
            }

            // Walks every interface but inspects only its first address; interfaces with no
            // address are skipped. Errors are logged and keep whatever was collected before them.
            private void getActiveNetworkList() {
                String canonical_name = null;
                String host_address = null;
                boolean already = false;
                NetworkInterface nic = null;
                try {
                    Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                    while (nets.hasMoreElements()) {
                        nic = nets.nextElement();
                        Iterator<InterfaceAddress> niit = (nic.getInterfaceAddresses()).iterator();
                        if (niit.hasNext()) {
                            InterfaceAddress ifa = niit.next();
                            canonical_name = ifa.getAddress().getCanonicalHostName();
                            host_address = ifa.getAddress().getHostAddress();
                        } else {
                            continue;
                        }
                        if (nic.isUp() && !host_address.equals("127.0.0.1")) {
                            // already makes the first qualifying interface the watched one; later
                            // ones are only listed.
                            if (!already) {
                                already = true;
                                activeNetworkInterface = nic;
                            }
                            NetworkBean nb = new NetworkBean(nic.getDisplayName(), nic.isUp(), canonical_name, host_address);
                            activeNetworkList.add(nb);
                        }
                    }
                }
                catch (SocketException ex) {
                    ex.printStackTrace();
                    LoginController.LOGGER.logp(Level.SEVERE, className, ex.getMessage(), className);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    LoginController.LOGGER.logp(Level.SEVERE, className, exc.getMessage(), className);
                }
            }

            @Override
            protected void done() {
                super.done();
            }
        };
    }
}
