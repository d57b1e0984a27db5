/*
 * Holds one chat message for display: ids, text, file details, read and status values, a date
 * string, display flags, an extra text field and a button for an attached file. Each of the three
 * constructors fills a different subset, so which fields hold meaningful values depends on how the
 * bean was built.
 */
package org.lorrelin.com.mx.beans;

import java.math.BigDecimal;

import javafx.scene.control.Button;

/**
 * This bean class is used for generating messagehistory data and contains all the details (getter and setter methods)
 */
public class MessageHistoryBean {
	private BigDecimal messageID;
	private int userID;
	private String message;
	private String filename;
	private boolean hasfile;
	private boolean flag;
	private boolean onlyImgflag;
	private int filesize;
	/**
	 * An int, not a path string; only the id-based constructor and setFilepath set it.
	 */
	private int filepath;
	private int read;
	private String status;
	private String date;
	/**
	 * Set only through setBtnFile; no constructor assigns it.
	 */
	private Button btnFile;
	private String field2;
	
	

	public Button getBtnFile() {
		return btnFile;
	}

	public void setBtnFile(Button btnFile) {
		this.btnFile = btnFile;
	}

	/**
	 * Sets text, file name and size, status, date, both flags and field2; messageID stays null and
	 * hasfile, filepath and read stay false or 0.
	 */
	public MessageHistoryBean(int userID,
			String message, int filesize, String status, String filename,
			String date,boolean flag,boolean onlyImgflag,String field2) {
		super();
		this.userID = userID;
		this.message = message;
		this.filename = filename;
		this.filesize = filesize;
		this.status = status;
		this.flag = flag;
		this.onlyImgflag = onlyImgflag;
		this.date = date;
		this.field2 = field2;
		
	}

	/**
	 * @return the field2
	 */
	public String getField2() {
		return field2;
	}

	/**
	 * @param field2 the field2 to set
	 */
	public void setField2(String field2) {
		this.field2 = field2;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getMessageID() {
		return messageID;
	}

	public void setMessageID(BigDecimal messageID) {
		this.messageID = messageID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isHasfile() {
		return hasfile;
	}
	public boolean isflag() {
		return flag;
	}
	
	public boolean isonlyImgflag() {
		return onlyImgflag;
	}



	public void setHasfile(boolean hasfile) {
		this.hasfile = hasfile;
	}
	public void setflag(boolean flag) {
		this.flag = flag;
	}
	
	public void setonlyImgflag(boolean onlyImgflag) {
		this.onlyImgflag = onlyImgflag;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public int getFilepath() {
		return filepath;
	}

	public void setFilepath(int filepath) {
		this.filepath = filepath;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}
	public String getdate() {
		return date;
	}
	
	

	public void setdate(String date) {
		this.date = date;
	}

	/**
	 * Fills the id, the file fields and read, but leaves status, date and field2 null and both
	 * display flags false.
	 */
	public MessageHistoryBean(BigDecimal messageID, int userID,
			String message, String filename, boolean hasfile, int filesize,
			int filepath, int read) {
		super();
		this.messageID = messageID;
		this.userID = userID;
		this.message = message;
		this.filename = filename;
		this.hasfile = hasfile;
		this.filesize = filesize;
		this.filepath = filepath;
		this.read = read;
	}
	
	/**
	 * The third argument here is read, in the same position where the first constructor takes
	 * filesize, so choosing the wrong form silently puts the value in the other field.
	 */
	public MessageHistoryBean(int userID,
			String message, int read, String status, String filename,
			String date) {
		super();
		this.userID = userID;
		this.message = message;
		this.read = read;
		this.filename = filename;
		this.status = status;
		this.date = date;
	}
	
}
