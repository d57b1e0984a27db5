/*
 * Checks for a newer build in the background and downloads it. The task reads an XML update
 * description over HTTP and takes the version, description, date, url and size from each "mac"
 * element. When that version is above 4.6, it downloads the file at that url into the Documents
 * folder of the user home. The task writes these fields before downloadDMG reads urlmac, so
 * downloadDMG depends on that order. A finished download sets HomeController's static update flag
 * and path, then calls checkUpdates on the shared HomeController instance. Any exception in the
 * task is logged as SEVERE, and the task then returns null.
 */
package org.lorrelin.com.mx.controllers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionCheckService extends Service {

    private URL url;
    private HttpURLConnection connection = null;
    private HttpURLConnection httpConn = null;


    /**
     * HTTP status of the update request; only 200 leads to parsing and a possible download.
     */
    private int responseCode = 0;
    private StringBuffer response = null;
    private final String className = "VersionCheckService";
    /**
     * Values of the last "mac" element parsed; urlmac stays null until one is read, and
     * downloadDMG does nothing while it is null.
     */
    private String versionIDmac;
    private String descmac;
    private String datemac;
    private String urlmac;
    private Double sizemac;
    private static final int BUFFER_SIZE = 4096;


    @Override
    protected Task createTask() {
        return new Task<Void>() {
        @Override
        protected Void call() {
        try {
            url = new URL(String.format("http://updates.example/autoupdates/update.xml"));

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            // The first getResponseCode call sends the request and reads the status; the later
            // calls return that same status without another request.
            System.out.println("Response Code From Version Check - " + connection.getResponseCode());
            LoginController.LOGGER.logp(Level.INFO, className, "Response Code From Version Check - " + connection.getResponseCode(), className);


            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String inputLine;
                response = new StringBuffer();
                // readLine drops the line breaks, so the XML is rebuilt as a single line before it
                // is parsed.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // the update file comes from the network, so external entities are not resolved
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                // The collected text is turned back into bytes with the platform default charset
                // for the parser.
                ByteArrayInputStream input = new ByteArrayInputStream(response.toString().getBytes());
                String responString = response.toString();
                responString = responString.substring(responString.indexOf("<?") + 1);

                Document doc = dBuilder.parse(input);

                NodeList listmac = doc.getElementsByTagName("mac");

                // With several "mac" elements each pass overwrites the fields, so the last
                // element's values are compared and downloaded; a missing child tag gives a null
                // element, and the call then throws and ends in the catch below.
                for (int i = 0; i < listmac.getLength(); i++) {
                    Element elementmac = (Element) listmac.item(i);
                    versionIDmac = getCharacterDataFromElement((Element) elementmac.getElementsByTagName("version").item(0));
                    descmac = getCharacterDataFromElement((Element) elementmac.getElementsByTagName("description").item(0));
                    datemac = getCharacterDataFromElement((Element) elementmac.getElementsByTagName("date").item(0));
                    urlmac = getCharacterDataFromElement((Element) elementmac.getElementsByTagName("url").item(0));
                    // size must be numeric text, e.g. "12.5" gives 12.5; empty or non-numeric text
                    // throws NumberFormatException before the version check.
                    sizemac = Double.parseDouble(getCharacterDataFromElement((Element) elementmac.getElementsByTagName("size").item(0)));


                }
                System.out.println(versionIDmac + descmac + datemac);


                // compareVersions gives 1 only when the listed version is higher, e.g. "4.7" or
                // "4.6.1" against 4.6; "4.6" and "4.6.0" give 0, so no download.
                if (compareVersions(versionIDmac, "4.6".toString()) == 1) {
                    downloadDMG();
                }
            }

        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" so the log call
            // always gets a string.
            LoginController.LOGGER.logp(Level.SEVERE, className, String.valueOf(e.getMessage()), className);
        }
        return null;
        }
        };
    }



    /**
     * Runs on the task's worker thread after call() has filled urlmac; saves the response body to
     * a file and hands its path to HomeController.
     */
    private void downloadDMG () {

        try {
            if (urlmac != null) {


                // opens an HTTP connection to the file
                httpConn = (HttpURLConnection) new URL(urlmac).openConnection();

                int responseCode = httpConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String fileName = "";
                    // The file name comes from Content-Disposition when that header is present,
                    // otherwise from the last path segment of urlmac, e.g. .../files/app.dmg gives
                    // app.dmg.
                    String disposition = httpConn.getHeaderField("Content-Disposition");
                    String contentType = httpConn.getContentType();
                    int contentLength = httpConn.getContentLength();

                    if (disposition != null) {
                        int index = disposition.indexOf("filename=");
                        if (index > 0) {
                            // index + 10 skips "filename=" plus the opening quote and length() - 1
                            // drops the closing quote: attachment; filename="app.dmg" gives
                            // app.dmg; without filename= the name stays empty.
                            fileName = disposition.substring(index + 10,
                                    disposition.length() - 1);
                        }
                    } else {
                        // extracts file name from URL
                        fileName = urlmac.substring(urlmac.lastIndexOf("/") + 1,
                                urlmac.length());
                    }
                    // opens input stream from the HTTP connection
                    InputStream inputStream = httpConn.getInputStream();
                    // user.home is read at each download, so a changed property takes effect on
                    // the next run of the task.
                    File destFolder = new File(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony");
                    if (destFolder != null && !destFolder.exists())
                        destFolder.mkdirs();

                    // getName keeps only the last name component, dropping any directory part
                    // taken from the header or the URL.
                    fileName = new File(fileName).getName();
                    String saveFilePath = destFolder + File.separator + fileName;
                    // The canonical path must lie under the destination folder plus a separator;
                    // an empty name resolves to the folder itself and fails, as does a name
                    // leading out of it, and the streams are closed before returning.
                    if (!new File(saveFilePath).getCanonicalPath().startsWith(destFolder.getCanonicalPath() + File.separator)) {
                        System.out.println("Invalid file name for download: " + fileName);
                        inputStream.close();
                        httpConn.disconnect();
                        return;
                    }


                    // opens an output stream to save into file
                    FileOutputStream outputStream = new FileOutputStream(saveFilePath);

                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Copies in chunks of BUFFER_SIZE bytes until read returns -1 at the end of
                    // the stream.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    outputStream.close();
                    inputStream.close();

                    System.out.println("File downloaded");
                    // The flag and the path are set before checkUpdates runs, so it sees the
                    // downloaded file.
                    HomeController.updateAvailable = true;
                    HomeController.dmgPath = saveFilePath;
                    System.out.println(HomeController.dmgPath);

                    HomeController.hc.checkUpdates();
                } else {
                    // Any status other than 200 leaves the HomeController flags unchanged and only
                    // prints the code.
                    System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                }
                httpConn.disconnect();
            }


        } catch (Exception ex) {
        }
    }






    /**
     * Returns the text of the element's first child when it is a Text or CDATA node, e.g.
     * <version>4.7</version> gives "4.7"; an empty element or one whose first child is another
     * kind of node gives "", and a null element throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Returns the first node in the list whose name equals name, or null when none matches.
     */
    static Node getChild(NodeList nl, String name) {
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Compares dot-separated numeric versions level by level, treating missing levels as 0: "4.10"
     * against "4.6" compares 10 with 6 and gives a positive result, "4.6" against "4.6.0" gives 0.
     * A non-numeric level throws NumberFormatException.
     */
    public static int compareVersions(final String version1, final String version2) {
        final String[] levels1 = version1.split("\\.");
        final String[] levels2 = version2.split("\\.");

        final int length = Math.max(levels1.length, levels2.length);
        for (int i = 0; i < length; i++) {
            final Integer v1 = i < levels1.length ? Integer.parseInt(levels1[i]) : 0;
            final Integer v2 = i < levels2.length ? Integer.parseInt(levels2[i]) : 0;
            final int compare = v1.compareTo(v2);
            if (compare != 0) {
                return compare;
            }
        }

        return 0;
    }





}
