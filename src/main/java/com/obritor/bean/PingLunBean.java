/*
 * Comment record with public string fields; getHead_img chooses between head_img and headimg
 * through StringUtils.ifNull, passing head_img first.
 */
package com.obritor.bean;

import com.obritor.base.StringUtils;

public class PingLunBean {
	public String id;
	public String tid;
	public String tid_name;
	public String tid_type;
	public String member_id;
	public String uid;
	public String content;
	public String add_time;
	public String type;
	public String to_comment_id;
	public String head_img;
	public String headimg;
	public String digg_count;
	public String nickname;
	public String getHead_img(){
		return StringUtils.ifNull(head_img, headimg);
	}
	public String storey;
}
