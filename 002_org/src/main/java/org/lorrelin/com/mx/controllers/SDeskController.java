/*
 * Drives a JavaFX screen of phone call settings. It reads seven settings from a remote HTTP
 * service into the shared static list objects, shows four of them as number fields with ON/OFF
 * buttons and three as plain ON/OFF buttons, and sends change requests when the user edits a
 * number or presses a button. Settings must have filled objects before initialize, PutNumber or
 * the number and btn1 to btn4 paths run, since they read it by index. Handlers build query URLs
 * from URL, a REQUESTS_TRUE or REQUESTS_FALSE entry and the account parameters, then post them one
 * at a time through requestAsync, sendPosts and post. After that they set continuar and call
 * Settings to reload objects, while Loading only shows the spinner for a fixed time.
 */
package org.lorrelin.com.mx.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.ActiveValue;

/**
 * State lives in static fields, so every instance and the static request helpers share one
 * settings snapshot in objects and one status code in cod.
 */
public class SDeskController{

    public SDeskController(String u){
    }


    //Constantes
    public static final String COUNTRY_CODE = "countryCode";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String CALL_LOG_ID = "callLogId";
    public static final String CALLOG_ENTRY = "callLogsEntry" ;

    //Variable para definir los request que se realizaran
    public static final String REQUEST_SETTINGS = "2";
    public static final String REQUEST_CALL_LOG = "5";
    public static final String REQUEST_CONTACTS = "6";
    public static final String CLEAR_CALL_LOG = "7";
    public static final String URL_BASE = "https://symphony.example/symphonymobile/sd/bs_request.php?type=4&request=";

    //Variable usada para listar los Callmeter
    public static final String MISSED = "missed";
    public static final String RECEIVED = "received";
    public static final String PLACED = "placed";

    //credenciales
    public static final String user = "sdesk_user@mail.example";
    /**
     * Appended as the user and password query parameters to each URL the handlers build.
     */
    public static final String pass = "PASSWORD_PLACEHOLDER";

    //nombres de variables para switch
    public static final int FORWARD = 0;
    /**
     * These constants index SETTINGS_STRING and the REQUESTS arrays alike, so SETTINGS_STRING's
     * entry order must follow them; in the REQUESTS arrays DONT_DISTURB (4), ANONYMOUS_REJECTION
     * (5) and FORWARD_NO_ANSWER (6) pick the fifth to seventh entries, the ones with no trailing
     * number parameter.
     */
    public static final int REMOTE_OFFICE = 1;
    public static final int ANONYMOUS = 2;
    public static final int FORWARD_BUSY = 3;
    public static final int DONT_DISTURB = 4;
    public static final int ANONYMOUS_REJECTION = 5;
    public static final int FORWARD_NO_ANSWER = 6;

    //Nombre de los datos en lista
    private static final String[] titles = new String[]{"remote_office_title",
            "call_forward_title", "call_no_forward_title",
            "call_forward_busy_title", "more_features__title"};
//Llaves de las configuraciones en la respuesta del back-end
    public static final String[] SETTINGS_STRING = new String[] {
            "UserCallForwardingAlways", // FORWARD 0
            "UserRemoteOffice", // REMOTE_OFFICE 1
            "UserCallingLineIDDeliveryBlocking", // ANONYMOUS 2
            "UserCallForwardingBusy", // FORWARD_BUSY 3
            "DoNotDisturb", // DONT_DISTURB 4
            "UserAnonymousCallRejection", // ANONYMOUS_REJECTION 5
            "UserCallForwardingNoAnswer"
    };
    //Request para activar las opciones "On"
    public static final String[] REQUESTS_TRUE = new String[] {
            "oficina_remotR&oficina_remotR=true&oficina_remot=",
            "desv_llamadaR&desv_llamadaR=true&desv_llamada=",
            "desv_llamadaNCR&desv_llamadaNCR=true&desv_llamadaNC=",
            "desv_llamadaOR&desv_llamadaOR=true&desv_llamadaO=",
            "numero_privR&numero_privR=true",
            "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=true",
            "no_molestarR&no_molestarR=true",
    };
    //Request para desactivar las opciones "Off"
    public static final String[] REQUESTS_FALSE = new String[] {
            "oficina_remotR&oficina_remotR=false&oficina_remot=",
            "desv_llamadaR&desv_llamadaR=false&desv_llamada=",
            "desv_llamadaNCR&desv_llamadaNCR=false&desv_llamadaNC=",
            "desv_llamadaOR&desv_llamadaOR=false&desv_llamadaO=",
            "numero_privR&numero_privR=false",
            "Rechazo_llam_anonimaR&Rechazo_llam_anonimaR=false",
            "no_molestarR&no_molestarR=false",
    };
//Request base para modificar las configuraciones
    public static final String URL = "https://symphony.example/symphonymobile/sd/bs_request.php?app=MCMSD&request=1&type=2&error=&val=";

    //Proceso
    private static ArrayList<Object> objects;
    /**
     * Holds the text typed into a field, then is overwritten with the full request URL built from
     * that text.
     */
    private static String number;
    private static String[] urls_array;
    /**
     * Status code of the latest response seen by post; sendPosts sets it to -1 first, so a request
     * that throws before any response leaves -1 and ends the chain.
     */
    private static int cod;
    private static ArrayList<String> urls;
    /**
     * Parallel to urls: sendPosts copies both by the same positions, so ids needs at least as many
     * entries as urls.
     */
    private static ArrayList<Integer> ids;
    /**
     * Gate for Settings: a finished read, even one that failed to parse, clears it, and later
     * calls do nothing until a handler sets it back to true.
     */
    private static boolean continuar=true;
    private static boolean continuarv=true;
    private static String opcion="s";

    //Objetos
    @FXML
    private Button btn1;
    @FXML
    private Button btn2;
    @FXML
    private Button btn3;
    @FXML
    private Button btn4;
    @FXML
    private Button btn5;
    @FXML
    private Button btn6;
    @FXML
    private Button btn7;
    /**
     * Text fields 1 to 4 show the numbers held in objects entries 0 to 3 and are edited through
     * TextNumber.
     */
    @FXML
    public TextField txtfs1;
    @FXML
    public TextField txtfs2;
    @FXML
    public TextField txtfs3;
    @FXML
    public TextField txtfs4;
    @FXML
    public ProgressIndicator pin;

    /**
     * Scratch value reused for both a stored active flag and a button's current text.
     */
    private String status;
    /**
     * Id of the control that fired the event, used to pick the branch in each handler.
     */
    private String press;
    Task copyWorker;
//Obtiene las configuraciones del back-end
public static void Settings(){
    // Callers set continuar to true right before calling, so each handler call rereads the
    // back-end.
    if(continuar) {
        // Same prefix as URL_BASE, with REQUEST_SETTINGS as the request type plus the account
        // parameters.
        JSONObject o = post("https://symphony.example/symphonymobile/sd/bs_request.php?type=4&request=2&user=sdesk_user@mail.example&password=PASSWORD_PLACEHOLDER");
        // Nothing read: objects keeps what it had and the next call reads again
        if (o == null)
            return;
        try {
            ArrayList<ActiveValue> first_values = new ArrayList<ActiveValue>();
            ArrayList<Object> first_objects = new ArrayList<Object>();
            ArrayList<Object> first_more = new ArrayList<Object>();

            // Every key in SETTINGS_STRING must be present with Value and message fields; a
            // missing key or field throws JSONException, leaving objects as it was.
            for (int x = 0; x < SETTINGS_STRING.length; x++) {
                ActiveValue fisrt_value = new ActiveValue();

                JSONObject jo = o.getJSONObject(SETTINGS_STRING[x]);
                fisrt_value.setValue(jo.getString("Value"));

                // When message is "Error", the active flag is taken from Extra instead of
                // isActive, so any text there other than "true" later shows the button as OFF.
                if (jo.getString("message").equals("Error")) {

                    fisrt_value.setActive(jo.getString("Extra"));
                } else {
                    fisrt_value.setActive(jo.getString("isActive"));
                }

                first_values.add(fisrt_value);

            }

            // Reorders by constant: objects ends as [UserRemoteOffice, UserCallForwardingAlways,
            // UserCallForwardingNoAnswer, UserCallForwardingBusy,
            // [UserCallingLineIDDeliveryBlocking, UserAnonymousCallRejection, DoNotDisturb]], the
            // layout every other method indexes.
            first_objects.add(first_values.get(REMOTE_OFFICE));
            first_objects.add(first_values.get(FORWARD));
            first_objects.add(first_values.get(FORWARD_NO_ANSWER));
            first_objects.add(first_values.get(FORWARD_BUSY));

            first_more.add(first_values.get(ANONYMOUS));
            first_more.add(first_values.get(ANONYMOUS_REJECTION));
            first_more.add(first_values.get(DONT_DISTURB));
            first_objects.add(first_more);

            checkLayout(first_objects);

            // Assigned only once the whole layout is built and checked, so a failure part way
            // keeps the previous snapshot.
            objects = new ArrayList<Object>(first_objects);



        } catch (JSONException e) {
            e.printStackTrace();
        }
            // Cleared after a parse failure too, so a bad reply is not retried until a handler
            // sets continuar again.
            continuar=false;
    }
    }
    /**
     * Button text is the only record of on/off state in the view; SwitchButton reads it back to
     * choose the next request.
     */
    public void setON(Button btn){
        btn.setText("ON");
        btn.setStyle("-fx-background-color: #8cc63f;-fx-text-fill:white; -fx-background-radius: 5,4,3,5;-fx-background-insets: 0,1,2,0;");
    }
    public void setOFF(Button btn){
        btn.setText("OFF");
        btn.setStyle("-fx-background-color:#818e96; -fx-text-fill:white;-fx-background-radius: 5,4,3,5;-fx-background-insets: 0,1,2,0;");
    }
    public void initialize(){
        ActiveValue a;
        Integer cont= new Integer(1);

        a=(ActiveValue)objects.get(0);
        txtfs1.setText(a.getValue());
        status=a.getActive();
        // Only the exact string "true" shows ON; "false", error text taken from Extra, or anything
        // else shows OFF.
        if(status.equals("true"))
            setON(btn1);
        else
            setOFF(btn1);
        a=(ActiveValue)objects.get(1);
        txtfs2.setText(a.getValue());
        status=a.getActive();
        if(status.equals("true"))
            setON(btn2);
        else
            setOFF(btn2);
        a=(ActiveValue)objects.get(2);
        txtfs3.setText(a.getValue());
        status=a.getActive();
        if(status.equals("true"))
            setON(btn3);
        else
            setOFF(btn3);
        a=(ActiveValue)objects.get(3);
        txtfs4.setText(a.getValue());
        status=a.getActive();
        if(status.equals("true"))
            setON(btn4);
        else
            setOFF(btn4);
        // The nested list holds UserCallingLineIDDeliveryBlocking, UserAnonymousCallRejection and
        // DoNotDisturb in that order, so they land on btn5, btn6 and btn7; cont stops at 3, so any
        // further entry would also land on btn7.
        for (ActiveValue av: (ArrayList<ActiveValue>)objects.get(4))
        {
            if(cont==1) {
                status=av.getActive();
                if(status.equals("true"))
                    setON(btn5);
                else
                    setOFF(btn5);
                cont++;
            }
            else if(cont==2) {
                status=av.getActive();
                if(status.equals("true"))
                    setON(btn6);
                else
                    setOFF(btn6);
                cont++;
            }
            else{
                status=av.getActive();
                if(status.equals("true"))
                    setON(btn7);
                else
                    setOFF(btn7);
            }
        }
    }
    //Metodo para cargar la imagen al cargar los datos.
    public void Loading(){
        // The task only counts eight steps of 100 ms, about 0.8 s, and does no request work; the
        // controls come back when this timer ends and the application thread is free, not when the
        // posts finish.
        Task copyWorker=new Task(){
            @Override
            protected Object call() throws Exception {
            int iterations;
            for (iterations = 1; iterations <= 8; iterations++) {
                if (isCancelled()) {
                    break;
                }
                updateProgress(iterations, 8);
                Thread.sleep(100);
            }
            return true;
            }
        };
        // JavaFX runs onSucceeded on the application thread, which is why touching the controls
        // here is allowed.
        copyWorker.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                pin.setVisible(false);
                btn1.setDisable(false);
                btn2.setDisable(false);
                btn3.setDisable(false);
                btn4.setDisable(false);
                btn5.setDisable(false);
                btn6.setDisable(false);
                btn7.setDisable(false);
                txtfs1.setDisable(false);
                txtfs2.setDisable(false);
                txtfs3.setDisable(false);
                txtfs4.setDisable(false);

            }
        });
        // Disabling after start is still in time: onSucceeded can only run on the application
        // thread, which stays busy in this method and its calling handler.
        pin.setVisible(true);
        Thread th = new Thread(copyWorker);
        th.start();
        //Desabilitamos los botones-->
        btn1.setDisable(true);
        btn2.setDisable(true);
        btn3.setDisable(true);
        btn4.setDisable(true);
        btn5.setDisable(true);
        btn6.setDisable(true);
        btn7.setDisable(true);
        txtfs1.setDisable(true);
        txtfs2.setDisable(true);
        txtfs3.setDisable(true);
        txtfs4.setDisable(true);
    }
    //Metodo para cargarlo datos
    public void Loadi(){
        Task copyWorker2;
        // Same pattern as Loading but with two 100 ms steps, about 0.2 s before the controls are
        // enabled again.
        copyWorker2=new Task(){
            @Override
            protected Object call() throws Exception {
            int iterations;
            for (iterations = 1; iterations <= 2; iterations++) {
                if (isCancelled()) {
                    break;
                }
                updateProgress(iterations, 2);
                Thread.sleep(100);
            }
            return true;
            }
        };
        copyWorker2.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {
                pin.setVisible(false);
                btn1.setDisable(false);
                btn2.setDisable(false);
                btn3.setDisable(false);
                btn4.setDisable(false);
                btn5.setDisable(false);
                btn6.setDisable(false);
                btn7.setDisable(false);
                txtfs1.setDisable(false);
                txtfs2.setDisable(false);
                txtfs3.setDisable(false);
                txtfs4.setDisable(false);

            }
        });
        pin.setVisible(true);
        Thread th = new Thread(copyWorker2);
        th.start();
        //Desabilitamos los botones-->
        btn1.setDisable(true);
        btn2.setDisable(true);
        btn3.setDisable(true);
        btn4.setDisable(true);
        btn5.setDisable(true);
        btn6.setDisable(true);
        btn7.setDisable(true);
        txtfs1.setDisable(true);
        txtfs2.setDisable(true);
        txtfs3.setDisable(true);
        txtfs4.setDisable(true);
    }
//Metodo para obtener el valor del textfield y darle funcinalidad
    @FXML
    public void TextNumber(KeyEvent event){
        // Only Enter acts; other keys just edit the field.
        if(event.getCode()== KeyCode.ENTER){
            Loading();

            // Appending "s" gives case labels such as "txtfs1s" for the field with id txtfs1; a
            // control matching none of the four cases only starts Loading.
            press=((Control)event.getSource()).getId() + "s";

            switch (press) {
                case "txtfs1s":
                    number=txtfs1.getText();
                    urls = new ArrayList<String>();
                    ids = new ArrayList<Integer>();
                    ActiveValue a =(ActiveValue)objects.get(0);
                    // A non-numeric entry, such as empty text or "12 34", sends nothing and puts
                    // the stored number back in the else branch.
                    if(isNumeric(number)){
                        // The stored active flag picks the TRUE or FALSE request, so an edit keeps
                        // the setting's current on/off state and only changes its number;
                        // URLEncoder turns "+525512345678" into "%2B525512345678".
                        if(a.getActive().equals("true")) {
                            number=URL+REQUESTS_TRUE[0]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        else{
                            number=URL+REQUESTS_FALSE[0]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        // The id only feeds requestAsync's index check; what gets posted depends
                        // on urls alone.
                        ids.add(1);
                        urls.add(number);
                        urls_array = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            urls_array[i] = urls.get(i);
                        }
                        // The single post runs on this thread and finishes before Settings reloads
                        // objects, so the next edit compares against the back-end's state.
                        requestAsync(ids, urls_array);
                        continuar=true;
                        Settings();
                    }
                    else{
                        txtfs1.setText(a.getValue());
                    }

                    break;
                case "txtfs2s":
                    number=txtfs2.getText();
                    urls = new ArrayList<String>();
                    ids = new ArrayList<Integer>();
                    ActiveValue b =(ActiveValue)objects.get(1);
                    if(isNumeric(number)){
                        if(b.getActive().equals("true")) {
                            number=URL+REQUESTS_TRUE[1]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        else{
                            number=URL+REQUESTS_FALSE[1]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        ids.add(1);
                        urls.add(number);
                        urls_array = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            urls_array[i] = urls.get(i);
                        }
                        requestAsync(ids, urls_array);
                        continuar=true;
                        Settings();
                    }
                    else{
                        txtfs2.setText(b.getValue());
                    }
                    break;
                case "txtfs3s":
                    number=txtfs3.getText();
                    urls = new ArrayList<String>();
                    ids = new ArrayList<Integer>();
                    ActiveValue c =(ActiveValue)objects.get(2);
                    if(isNumeric(number)){
                        if(c.getActive().equals("true")) {
                            number=URL+REQUESTS_TRUE[2]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        else{
                            number=URL+REQUESTS_FALSE[2]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        // Fields 3 and 4 pass ids 2 and 3, while fields 1 and 2 both pass 1; all
                        // pass requestAsync's check against titles.
                        ids.add(2);
                        urls.add(number);
                        urls_array = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            urls_array[i] = urls.get(i);
                        }
                        requestAsync(ids, urls_array);
                        continuar=true;
                        Settings();
                    }
                    else{
                        txtfs3.setText(c.getValue());
                    }
                    break;
                case "txtfs4s":
                    number=txtfs4.getText();
                    urls = new ArrayList<String>();
                    ids = new ArrayList<Integer>();
                    ActiveValue d =(ActiveValue)objects.get(3);
                    if(isNumeric(number)){
                        if(d.getActive().equals("true")) {
                            number=URL+REQUESTS_TRUE[3]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        else{
                            number=URL+REQUESTS_FALSE[3]+URLEncoder.encode(number, StandardCharsets.UTF_8) + "&user=" + user + "&password=" + pass;
                        }
                        ids.add(3);
                        urls.add(number);
                        urls_array = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            urls_array[i] = urls.get(i);
                        }
                        requestAsync(ids, urls_array);
                        continuar=true;
                        Settings();
                    }
                    else{
                        txtfs4.setText(d.getValue());
                    }
                    break;
            }
        }
    }
//Metodo para definir el estatus de Off y On de los botones
    @FXML
    public void SwitchButton(ActionEvent event){
        // The pressed button's id picks one of the branches below; Loading starts before any post.
        press=((Control)event.getSource()).getId();
        Loading();
        int op1 = -1;
        if(press.equals("btn1")){
            status=btn1.getText();
            // A button not reading ON is switched on, otherwise off; the new label is set before
            // the request is sent and stays even if the post fails.
            if(status!="ON") {
                setON(btn1);
                urls = new ArrayList<String>();
                ids = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(0);
                // Queues four posts: OFF for entries 1, 2 and 3 of objects first and ON for entry
                // 0 last, so the ON request goes out only if all three OFF posts returned 200,
                // since sendPosts stops at the first other status.
                String request = URL + REQUESTS_TRUE[0] + a.getValue() + "&user=" + user + "&password=" + pass;
                ids.add(0);
                // Each OFF URL appends the stored number of its entry, so the back-end gets the
                // number it already has with the flag cleared.
                urls.add(URL+REQUESTS_FALSE[1]+((ActiveValue)objects.get(1)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn2);
                ids.add(6);
                urls.add(URL+REQUESTS_FALSE[2]+((ActiveValue)objects.get(2)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn3);
                ids.add(3);
                urls.add(URL+REQUESTS_FALSE[3]+((ActiveValue)objects.get(3)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn4);
                ids.add(1);
                urls.add(request);
                urls_array = new String[urls.size()];
                for (int i = 0; i < urls.size(); i++) {
                    urls_array[i] = urls.get(i);
                }
                requestAsync(ids, urls_array);
            }
            else{
                setOFF(btn1);
                urls = new ArrayList<String>();
                ids = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(0);
                // Turning btn1 off touches only entry 0; btn2 to btn4 keep their state.
                String request = URL + REQUESTS_FALSE[0] + a.getValue() + "&user=" + user + "&password=" + pass;
                ids.add(1);
                urls.add(request);
                urls_array = new String[urls.size()];
                for (int i = 0; i < urls.size(); i++) {
                    urls_array[i] = urls.get(i);
                }
                requestAsync(ids, urls_array);
            }
        }
        if(press.equals("btn2")){
            status=btn2.getText();
            if(status!="ON") {
                setON(btn2);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(1);
                String request = URL + REQUESTS_TRUE[1] + a.getValue() + "&user=" + user + "&password=" + pass;

                // Turns entry 0 off before turning entry 1 on, keeping btn1 exclusive of btn2 to
                // btn4; if the OFF post fails the ON post is never sent, though both buttons
                // already show the new state.
                idt.add(1);
                urlt.add(URL+REQUESTS_FALSE[0]+((ActiveValue)objects.get(0)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn1);
                idt.add(1);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }
            else{
                setOFF(btn2);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(1);
                String request = URL + REQUESTS_FALSE[1] + a.getValue() + "&user=" + user + "&password=" + pass;
                idt.add(1);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }
        }
        if(press.equals("btn3")){
            status=btn3.getText();
            if(status!="ON") {
                setON(btn3);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(2);
                String request = URL + REQUESTS_TRUE[2] + a.getValue() + "&user=" + user + "&password=" + pass;

                // Same order as for btn2: entry 0 off first, then entry 2 on.
                idt.add(1);
                urlt.add(URL+REQUESTS_FALSE[0]+((ActiveValue)objects.get(0)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn1);
                idt.add(2);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }
            else{
                setOFF(btn3);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(2);
                String request = URL + REQUESTS_FALSE[2] + a.getValue() + "&user=" + user + "&password=" + pass;
                idt.add(2);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }
        }
        if(press.equals("btn4")){
            status=btn4.getText();
            if(status!="ON") {
                setON(btn4);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(3);
                String request = URL + REQUESTS_TRUE[3] + a.getValue() + "&user=" + user + "&password=" + pass;

                // Same order as for btn2: entry 0 off first, then entry 3 on.
                idt.add(1);
                urlt.add(URL+REQUESTS_FALSE[0]+((ActiveValue)objects.get(0)).getValue()+ "&user=" + user + "&password=" + pass);
                setOFF(btn1);
                idt.add(3);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }
            else{
                setOFF(btn4);
                ArrayList<String> urlt = new ArrayList<String>();
                ArrayList<Integer> idt = new ArrayList<Integer>();
                ActiveValue a = (ActiveValue) objects.get(3);
                String request = URL + REQUESTS_FALSE[3] + a.getValue() + "&user=" + user + "&password=" + pass;
                idt.add(3);
                urlt.add(request);
                urls_array = new String[urlt.size()];
                for (int i = 0; i < urlt.size(); i++) {
                    urls_array[i] = urlt.get(i);
                }
                requestAsync(idt, urls_array);
            }

        }
        if(press.equals("btn5")){
            status=btn5.getText();
            if(status!="ON") {
                setON(btn5);
                // Posts directly, not through sendPosts, and ignores the reply; DONT_DISTURB is 4,
                // so this sends the fifth REQUESTS entry with no number.
                String request = REQUESTS_TRUE[DONT_DISTURB] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }
            else{
                setOFF(btn5);
                String request = REQUESTS_FALSE[DONT_DISTURB] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }

        }
        if(press.equals("btn6")){
            status=btn6.getText();
            if(status!="ON") {
                setON(btn6);
                // ANONYMOUS_REJECTION is 5, so this sends the sixth REQUESTS entry, again posted
                // directly with the reply ignored.
                String request = REQUESTS_TRUE[ANONYMOUS_REJECTION] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }
            else{
                setOFF(btn6);
                String request = REQUESTS_FALSE[ANONYMOUS_REJECTION] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }
        }
        if(press.equals("btn7")){
            status=btn7.getText();
            if(status!="ON") {
                setON(btn7);
                // FORWARD_NO_ANSWER is 6, so this sends the seventh REQUESTS entry, again posted
                // directly with the reply ignored.
                String request = REQUESTS_TRUE[FORWARD_NO_ANSWER] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }
            else{
                setOFF(btn7);
                String request = REQUESTS_FALSE[FORWARD_NO_ANSWER] + "&user=" + user + "&password=" + pass;
                post(URL+request);
            }
        }
        // Runs after every branch, including a press matching none, so objects is reread after
        // each click; the buttons and fields are not redrawn from it here.
        continuar=true;
        Settings();
    }
    //Metodo que restablece en los textfield los numeros guardados
    @FXML
    public void PutNumber(MouseEvent ev){
        // Puts back the stored numbers for all four fields, dropping any edits not yet sent, each
        // time the mouse event fires.
        ActiveValue a = (ActiveValue) objects.get(0);
        txtfs1.setText(a.getValue());

        a = (ActiveValue) objects.get(1);
        txtfs2.setText(a.getValue());

        a = (ActiveValue) objects.get(2);
        txtfs3.setText(a.getValue());

        a = (ActiveValue) objects.get(3);
        txtfs4.setText(a.getValue());
    }
//Metodo para obtener el url post
    public static JSONObject post(String u){
        // Each call builds and closes its own client; these basic-auth credentials apply to any
        // host and realm and are separate from the user and password query parameters in the URL.
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        credsProvider.setCredentials(
                AuthScope.ANY,
                new UsernamePasswordCredentials("API_USER", "API_PASSWORD"));

        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(credsProvider).build();

        // The POST carries no body; every parameter travels in the query string of u.
        HttpPost httpPost = new HttpPost(u);

        CloseableHttpResponse response=null;
        try {
            response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // cod is set as soon as a response arrives, before the body is read, so a 200 with an
            // unparsable body still counts as success in sendPosts while this method returns null.
            cod=response.getStatusLine().getStatusCode();
            if (entity != null) {
                InputStream instream = entity.getContent();
                try {
                    // Reads line by line with an 8-character buffer and re-adds "\n" after each
                    // line, which the JSON parser ignores.
                    BufferedReader reader=new BufferedReader(new InputStreamReader(instream, "utf-8"),8);

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    instream.close();
                    String result = sb.toString();
                    try {
                        return new JSONObject(result);
                    } catch (JSONException e) {
                        try {
                            // The second attempt drops one leading character: a body of x{"a":1}
                            // fails the first parse and succeeds here.
                            return new JSONObject(result.substring(1));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Drains whatever is left of the entity after a read or parse failure so the
                    // response can be closed; the method then returns null.
                    EntityUtils.consume(entity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (response != null)
                    response.close();
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the entity is null, execute threw, or reading failed; callers treat null as
        // nothing read.
        return null;
    }
    /**
     * Starts or continues a posting chain; urls must not be empty and ids must have at least as
     * many entries, because ids.get(0) is read here and sendPosts copies ids by urls' positions.
     */
    public static void requestAsync(ArrayList<Integer> ids, String[] urls) {
        cod = 0;
        Integer id = ids.get(0);
        // titles has 5 entries, so only ids 0 to 3 pass and index the four ActiveValue entries of
        // objects; 4 or more would reach the nested list and is skipped.
        if (id < titles.length - 1) {
            ActiveValue av = (ActiveValue) objects.get(id);
            av.getValue();
        }
        sendPosts(urls,ids);
    }

    //Envia el primer request y, si responde 200, continua con los demas
    public static void sendPosts(String[] urls,ArrayList<Integer> ids) {
        // -1 means no response yet; post replaces it with the real status only when a response
        // arrives.
        cod = -1;

        int len = urls.length;
        // Sized len - 1, so an empty urls array throws NegativeArraySizeException; with one URL
        // the tail stays empty and the chain ends after this post.
        String[] more_urls = new String[len - 1];
        if (len > 1) {
            for (int x = 1; x < len; x++)
                more_urls[x - 1] = urls[x];
        }

        String u = urls[0];

        // Only the status stored in cod matters here; the returned text is not used.
        getSettingsObject(u);
        // Recursion through requestAsync sends the rest one by one: four URLs all answered 200
        // give depth four, while a 404 on the second stops the chain and the third and fourth are
        // never sent.
        if (cod == HttpStatus.SC_OK) {
            if (len > 1) {
                ArrayList<Integer> more_ids = new ArrayList<Integer>();

                for (int x = 1; x < len; x++)
                    more_ids.add(ids.get(x));
                requestAsync(more_ids, more_urls);
            }
        }
        else
            System.out.println("  requestAsync no 200");
    }

    /**
     * Posts u and returns the Extra text of the first setting in the reply when its message is
     * "Error", otherwise an empty string; a null or unparsable reply also gives an empty string.
     */
    public static String getSettingsObject(String u) {
        String v = "";
        try {
            JSONObject o = post(u);
            if (o == null)
                return "";
            else {
                // org.json does not keep key order, so when the reply has several keys, which one
                // names() lists first is not fixed.
                JSONObject jo = o.getJSONObject(o.names().getString(0));

                if (jo.getString("message").equals("Error")) {
                    v = jo.getString("Extra");
                }
            }
        } catch (JSONException e) {
            v = "";
        }
        return v;
    }

    /**
     * Casting each entry makes Settings fail with ClassCastException, which its JSONException
     * handler does not catch, before objects is replaced, if the first four entries are not
     * ActiveValue or entry 4 is not a list of them.
     */
    public static void checkLayout(ArrayList<Object> a){
        for(int x=0;x<4;x++){
                ActiveValue v = (ActiveValue)a.get(x);
        }

        for(ActiveValue v:(ArrayList<ActiveValue>)a.get(4)){
        }
    }
    //Metodo para validar si es numerico
    static private boolean isNumeric(String s){
        // Accepts what Long.parseLong accepts: an optional sign and digits within the long range,
        // so "+52" and "-1" pass, while null, empty text, spaces and a 20-digit value such as
        // 99999999999999999999 fail.
        try{
            Long.parseLong(s);
        }
        catch(NumberFormatException e){
            return false;
        }
        return true;
    }
}
