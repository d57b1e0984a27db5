/*
 * Runs SIP call handling in a JavaFX Service. Each run of its background task builds a
 * SipAuthHelper from the configured SipAccountBean and stores the account that runWorker returns.
 * The call-control methods pass their arguments straight to that helper and return its results.
 * The account bean must therefore be set before the service starts, and the task must have run
 * before any call method is used, because the helper is null until then.
 */
package org.lorrelin.com.mx.controllers;

import java.util.ArrayList;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.lorrelin.com.mx.beans.CallBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.helpers.SipAuthHelper;

public class CallControllerService extends Service {

	private LoginBean userLoginBean;
	private SipAccountBean accountBean = null;
	/**
	 * Created by the task rather than the constructor, so it stays null until the task's call has
	 * executed.
	 */
	private SipAuthHelper sipAuthHelper = null;
	/**
	 * Overwritten with runWorker's result on every task run, replacing any value set through
	 * setAccount.
	 */
	private MyAccount account = null;

	public LoginBean getUserLoginBean() {
		return userLoginBean;
	}

	public void setUserLoginBean(LoginBean userLoginBean) {
		this.userLoginBean = userLoginBean;
	}

	public SipAccountBean getAccountBean() {
		return accountBean;
	}

	public void setAccountBean(SipAccountBean accountBean) {
		this.accountBean = accountBean;
	}

	public MyAccount getAccount() {
		return account;
	}

	public void setAccount(MyAccount account) {
		this.account = account;
	}

	@Override
	protected Task<Void> createTask() {
		return new Task<Void>() {
			@Override
			protected Void call() throws Exception {
				// Runs on the Service's background thread, and each restart replaces the previous
				// helper.
				sipAuthHelper = new SipAuthHelper(accountBean);
				account = sipAuthHelper.runWorker(accountBean);
				return null;
			}

			@Override
			protected void done() {
				super.done();
			}
		};
	}

	/**
	 * Returns whatever list the helper returns for the given calls.
	 */
	public ArrayList<CallBean> makeCall(ArrayList<CallBean> callBeanList) {
		return sipAuthHelper.makeCall(callBeanList);
	}

	public ArrayList<CallBean> hangUp(ArrayList<CallBean> callBeanList, boolean isCallInConference) {
		return sipAuthHelper.hangUp(callBeanList, isCallInConference);
	}

	public boolean mute(ArrayList<CallBean> callBeanList, boolean shouldCallBeMute) {
		return sipAuthHelper.mute(callBeanList, shouldCallBeMute);
	}

	public ArrayList<CallBean> add(ArrayList<CallBean> callBeanList, boolean isRecording) {
		return sipAuthHelper.add(callBeanList, isRecording);
	}

	public void hold(ArrayList<CallBean> callBeanList, boolean isRecording) {
		sipAuthHelper.hold(callBeanList, isRecording);
	}

	public void unhold(ArrayList<CallBean> callBeanList, boolean isRecording) {
		sipAuthHelper.unhold(callBeanList, isRecording);
	}

	public void transfer(ArrayList<CallBean> callBeanList, String whichClick, String transferNumber, CallBean cb) {
		sipAuthHelper.transfer(callBeanList, whichClick, transferNumber, cb);
	}

	public void conference(ArrayList<CallBean> callBeanList, CallBean holdCall, boolean isConference, boolean isRecording) {
		sipAuthHelper.conference(callBeanList, holdCall, isConference, isRecording);
	}

	public void record(ArrayList<CallBean> callBeanList, boolean isRecording) {
		sipAuthHelper.record(callBeanList, isRecording);
	}

	public void reRecord(ArrayList<CallBean> callBeanList) {
		sipAuthHelper.reRecord(callBeanList);
	}

	public void answer(ArrayList<CallBean> callBeanList) {
		sipAuthHelper.answer(callBeanList);
	}

	public void sendVideoRequest(ArrayList<CallBean> callBeanList) {
		sipAuthHelper.sendVideoRequest(callBeanList);
	}

}
