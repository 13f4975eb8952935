/*
 * Row model for sorted, selectable lists, mapped to table "sortmodel". Only id (column "cityid")
 * and title (column "title") carry @Column. getName and setName are aliases for title. Each
 * constructor fills a different subset of fields, and the rest stay null except logo, which starts
 * as "".
 */
package com.obritor.bean;

import com.obritor.support.db.orm.annotation.Column;
import com.obritor.support.db.orm.annotation.Table;

@Table(name = "sortmodel")
public class SortModel {
	@Column(name = "cityid")
	public String id; // ID

	// 头像链接地址
	public String image;

	// 显示的数据
	@Column(name = "title")
	public String title;
	public boolean ischeck;
	// 显示数据拼音的首字母
	public String sortLetters;
	// 通讯录的id
	public String contacts_id;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return title;
	}

	public void setName(String name) {
		this.title = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getContacts_id() {
		return contacts_id;
	}

	public void setContacts_id(String contacts_id) {
		this.contacts_id = contacts_id;
	}

	/**
	 * Argument order differs between constructors: (title, id), (image, name, id) and (id, name,
	 * image, contacts_id), so check the order before calling.
	 */
	public SortModel(String title, String id) {
		super();
		this.title = title;
		this.id = id;
	}
	public SortModel(String id, String image, String name, boolean ischeck,
			String sortLetters) {
		super();
		this.id = id;
		this.image = image;
		this.title = name;
		this.ischeck = ischeck;
		this.sortLetters = sortLetters;
	}
	public SortModel(String image, String name, String id) {
		super();
		this.image = image;
		this.title = name;
		this.id = id;
	}

	public SortModel(String id, String name, String image, String contacts_id) {
		super();
		this.id = id;
		this.title = name;
		this.image = image;
		this.contacts_id = contacts_id;
	}

	public SortModel() {
		super();
	}
	/**
	 * Starts as "", unlike the other strings, which start as null.
	 */
	public String logo="";
	public String first_letter;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public String getFirst_letter() {
		return first_letter;
	}

	/**
	 * Separate from ischeck: no constructor sets it and toString leaves it out.
	 */
	public boolean ischecked;

	@Override
	public String toString() 
	{
		return "SortModel [id=" + id + ", image=" + image + ", title=" + title
				+ ", ischeck=" + ischeck + ", sortLetters=" + sortLetters
				+ ", contacts_id=" + contacts_id + ", logo=" + logo
				+ ", first_letter=" + first_letter + "]";
	}
	
	

}
