package org.lorrelin.com.mx.beans;

import java.util.Date;

/**
 * This bean class is used for generating callhistory data and using it for tableview
 */
public class CallHistoryBean implements Comparable<CallHistoryBean>{

	private String contactName;
	private String contactPhoneNumber;
	/**
	 * Not set by the constructor; it stays null until setContactExt is called.
	 */
	private String contactExt;
	private Date dateTimeOfCall;
	private String callLogID;
	private String typeOfCall;
	
	
	/**
	 * @param contactName
	 * @param contactPhoneNumber
	 * @param dateTimeOfCall
	 * @param callLogID
	 * @param typeOfCall
	 */
	public CallHistoryBean(String contactName,
			String contactPhoneNumber, Object dateTimeOfCall,
			String callLogID, String typeOfCall) {
		super();
		this.contactName = contactName;
		this.contactPhoneNumber = contactPhoneNumber;
		// The Object is cast to Date, so any other type throws ClassCastException; null is
		// accepted.
		this.dateTimeOfCall = (Date) dateTimeOfCall;
		this.callLogID = callLogID;
		this.typeOfCall = typeOfCall;
	}
	public Date getDateTimeOfCall() {
		return dateTimeOfCall;
	}
	public void setDateTimeOfCall(Date dateTimeOfCall) {
		this.dateTimeOfCall = dateTimeOfCall;
	}
	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}
	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}
	public String getCallLogID() {
		return callLogID;
	}
	public void setCallLogID(String callLogID) {
		this.callLogID = callLogID;
	}
	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return contactName;
	}
	/**
	 * @param contactName the contactName to set
	 */
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	/**
	 * @return the contactExt
	 */
	public String getContactExt() {
		return contactExt;
	}
	/**
	 * @param contactExt the contactExt to set
	 */
	public void setContactExt(String contactExt) {
		this.contactExt = contactExt;
	}
	/**
	 * @return the typeOfCall
	 */
	public String getTypeOfCall() {
		return typeOfCall;
	}
	/**
	 * @param typeOfCall the typeOfCall to set
	 */
	public void setTypeOfCall(String typeOfCall) {
		this.typeOfCall = typeOfCall;
	}
	/**
	 * Orders by call time, oldest first. A null date on either bean throws NullPointerException.
	 */
	@Override
	public int compareTo(CallHistoryBean r2) {
		return this.getDateTimeOfCall().compareTo(r2.getDateTimeOfCall());
	}
	
}
