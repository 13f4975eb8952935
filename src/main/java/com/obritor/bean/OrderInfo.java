/*
 * Holds one order: its number, type and a string total with a float accessor, plus a Geren_diz
 * address and a list of CartsBill line items.
 */
package com.obritor.bean;

import com.obritor.support.utils.Utils;

import java.util.List;

public class OrderInfo {
	public Geren_diz address_default;
	public String number;
	public String type;
	public String total;
	/**
	 * Converts the string total through Utils.valueOf, passing 0.0F as the second argument.
	 */
	public float getTotal(){
		return Utils.valueOf(total, 0.0F);
	}
	public List<CartsBill> carts_bill;
	public static class CartsBill {
		public String id;
		public String goods_id;
		public String title;
		public String content;
		public String img_path;
		public String price;
		public String num;
		public String product_id;
		public String total_price;
		public String type;
	}
}
