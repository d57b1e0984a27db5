/*
 * Converts chat text and images between their transmitted form and what the client displays. Text
 * is Base64-encoded three times on the way out and decoded three times on the way in, followed by
 * a charset repair step; image data is decoded into a JavaFX ImageView. The constructor stores the
 * newest instance in a static field for other code to reach.
 */
package org.lorrelin.com.mx.helpers;

import Decoder.BASE64Decoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;

import org.lorrelin.com.mx.beans.ContactsBean;

/**
 * The Class XMPPChatHelper.
 */
public class XMPPChatHelper {
	
	/**
	 * Set by each constructor call, so it holds the instance created last.
	 */
	public static XMPPChatHelper chatHelper;
	public XMPPChatHelper(){
		chatHelper=this;
	}
	
	@FXML
    private ObservableList<ContactsBean> result = FXCollections.observableArrayList();
	
	/**
	 * Encode base64.
	 *
	 * @param message the message
	 * @return the string
	 */
	public static String encodeBase64(String message){

        Base64.Encoder encoder = Base64.getEncoder();
        String encode = message;
        // Each round encodes the previous output: "hi" gives "aGk=", then "YUdrPQ==", then
        // "WVVkclBRPT0=".
        for(int i=0; i <3; i++) { //base64 for three times
            encode = encoder.encodeToString((encode).getBytes(StandardCharsets.UTF_8));
        }
        return encode;
    }
	
	/**
	 * Decode base64.
	 *
	 * @param message the message
	 * @return the string
	 */
	public static String decodeBase64(String message){
 
        Base64.Decoder decoder = Base64.getDecoder();
        String decode = message;
 
        // A round that fails to decode is skipped and keeps the previous value, so input with
        // fewer than three layers, or plain text, passes through the remaining rounds unchanged.
        for(int i=0; i <3; i++) { //loop for three times
            try{
                byte[] bytes = decoder.decode(decode.getBytes(StandardCharsets.UTF_8));
                // Decoded bytes are turned into text with the platform default charset.
                decode = new String(bytes);
            }catch(Exception e){
 
            }
        }
 
        byte[] utf8Bytes = null;
        String finalString = null;
       // (Windows-1252)encode to UTF-8
        utf8Bytes = decode.getBytes(Charset.forName("Windows-1252"));
        finalString = new String(utf8Bytes, Charset.forName("UTF-8"));
        return finalString;
    }
	
	public static ImageView decodeImageBase64(String imageBaseForDecode){
		BufferedImage buff = null;
		try {
			// Any decoding or image-reading error is swallowed, leaving buff null.
			byte[] imageBytes = new BASE64Decoder().decodeBuffer(imageBaseForDecode);  
	        
	        ByteArrayInputStream bis = new ByteArrayInputStream(imageBytes);  
	        buff = ImageIO.read(bis);
	        bis.close();
	        
		} catch (Exception e) {
		}
        
        WritableImage wImage = null;
        
        // Copies each pixel's ARGB value from the AWT image into a JavaFX WritableImage of the
        // same size.
        if(buff!=null) {
        	wImage = new WritableImage(buff.getWidth(), buff.getHeight());
            PixelWriter pw = wImage.getPixelWriter();
            for (int x = 0; x < buff.getWidth(); x++) {
                for (int y = 0; y < buff.getHeight(); y++) {
                    pw.setArgb(x, y, buff.getRGB(x, y));
                }
            }
        }
		
    	// When decoding failed, the ImageView is returned with a null image rather than null.
    	return new ImageView(wImage);
	}
	
}
