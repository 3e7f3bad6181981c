/*
 * Holds the server's endpoint addresses as string constants, each built by appending an api path
 * to the one base address, so every endpoint follows a change to that base.
 */
package com.almelix.utils;

/**
 * Server addresses. Every URL, and every photo or picture path the server hands out, is relative to
 * ALMELIX_SERVER_URL.
 */
public class HttpUrl {
	/**
	 * The base ends in a slash and every path below starts without one; a base without the
	 * trailing slash would run the host straight into "api" and break every address.
	 */
	public static final String ALMELIX_SERVER_URL = "http://localhost:8080/";
	public static final String LOGIN = ALMELIX_SERVER_URL + "api/login";
	public static final String REGISTER = ALMELIX_SERVER_URL + "api/register";
	public static final String SMSCODE = ALMELIX_SERVER_URL + "api/sms-code";
	public static final String EMAILCODE = ALMELIX_SERVER_URL + "api/email-code";
	public static final String FORGET = ALMELIX_SERVER_URL + "api/forget";
	public static final String ALTERPASS = ALMELIX_SERVER_URL + "api/password";
	public static final String MESSAGE = ALMELIX_SERVER_URL + "api/devices";
	public static final String RENAME = ALMELIX_SERVER_URL + "api/device/rename";
	public static final String DELETE = ALMELIX_SERVER_URL + "api/device/delete";
	public static final String BINDING = ALMELIX_SERVER_URL + "api/device/bind";
	public static final String MANAGE = ALMELIX_SERVER_URL + "api/device/manage";
	public static final String USERINFO = ALMELIX_SERVER_URL + "api/userinfo";
	public static final String UPDATEUSERINFO = ALMELIX_SERVER_URL + "api/userinfo/update";
	/**
	 * The record endpoints share one prefix and differ only by suffix: add here, the bare prefix
	 * for listing, then remove and rename.
	 */
	public static final String OPERATINGDATA = ALMELIX_SERVER_URL + "api/records/add";
	public static final String EXAMINECOLLECT = ALMELIX_SERVER_URL + "api/records";
	public static final String COLLECT = ALMELIX_SERVER_URL + "api/records/remove";
	public static final String RENAMECOLLECT = ALMELIX_SERVER_URL + "api/records/rename";
	public static final String CUPNUMBER = ALMELIX_SERVER_URL + "api/cups";
	/**
	 * These two share the serial prefix: one registers and one lists.
	 */
	public static final String SERIALNUMBER = ALMELIX_SERVER_URL + "api/serial/register";
	public static final String GETEQUENCE = ALMELIX_SERVER_URL + "api/serial/list";
	public static final String INVITATIONCODE = ALMELIX_SERVER_URL + "api/invitation/add";
	public static final String SHAREMESSAGE = ALMELIX_SERVER_URL + "api/invitation";
	public static final String BROW = ALMELIX_SERVER_URL + "api/emoji";
}
