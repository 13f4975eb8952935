/*
 * Plain payment holder with total, order_no and balance, all kept as strings.
 */
package com.obritor.bean;

public class PayInfo {
	public String total;
	public String order_no;
	public String balance;
}
