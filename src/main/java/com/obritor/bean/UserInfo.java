/*
 * User bean holding icon, nickname, a special_text list and a select int on top of
 * SerializableBean's id; two UserInfo objects are equal when their ids are equal.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

import java.util.List;

public class UserInfo extends SerializableBean{

	public String icon;
	public String nickname;
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getNickname() {
		return nickname;
	}
	
	public List<String> special_text;
	public List<String> getSpecial_text() {
		return special_text;
	}
	/**
	 * Appends each non-null entry followed by one space, so ["a", null, "b"] gives "a b " with a
	 * trailing space, and a null list gives "".
	 */
	public String getSpecialStr(){
		StringBuffer sb=new StringBuffer();
		if(special_text!=null)
		for (String string : special_text) {
			if(string!=null)
			sb.append(string).append(' ');
		}
		return sb.toString();
	}
	public void setSpecial_text(List<String> special_text) {
		this.special_text = special_text;
	}
	public int select;
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	@Override
	public boolean equals(Object o) {
		// For another UserInfo only the ids are compared; any other object falls back to
		// super.equals.
		if(o instanceof UserInfo){
			return this.getId().equals(((UserInfo)o).getId());
		}else
			return super.equals(o);
	}
}
