/*
 * Profile bean that keeps its fields private behind getter and setter pairs and takes its id from
 * SerializableBean. Counts are strings that default to "0" and are stored as given, with no
 * parsing. Three relation flags, is_attention, is_fans and is_favor, are written only through
 * boolean setters and read through boolean checks, and both sides use "0" for yes and "1" for no.
 * is_show reads "1" as yes and takes any string. follow_states is the only numeric field.
 */
package com.obritor.bean;

import com.obritor.home.SerializableBean;

public class PersonInfo extends SerializableBean 
{
	/**
	 * Plain int with its accessors at the end of the class; it is 0 until setFollow_states is
	 * called.
	 */
	private int follow_states;
	private String email;
	private String mobile;
	private String nickname;
	private String role_id;
	private String password;
	private String salt;
	private String login_ip;
	private String login_time;
	private String deal_salt;
	private String is_recommend;
	private String is_hid;
	private String is_del;
	
	/**
QQ接口开放id
	 */
	private String qq_open_id;

	/**
 新浪微博接口开放id
	 */
	private String sina_open_id;

	/**
 微信接口开放id
	 */
	private String weixin_open_id;

	/**
 专场
	 */
	private String speciall_id;

	/**
 简介
	 */
	private String description;

	/**
头像
	 */
	private String icon;
	/**
生日
	 */
	private String birthday;

	/**
性别
	 */
	private String sex;

	private String uid;
	
	/**
   * 我的动态数
   */
  private String feed_count = "0";
  /**
   * 我的关注数
   */
  private String attention_count = "0";
  /**
   * 我的喜欢数
   */
  private String fond_count = "0";
  /**
   * 我的粉丝数
   */
  private String fans_count = "0";
  /**
   * 是否关注了
   */
  private String is_attention = "0";
  /**
   * 是否粉丝
   */
  private String is_fans = "0";
  /**
   * 是否喜欢了
   */
  private String is_favor = "0";
  
  
  
  
  
  
  /**
   * true is stored as "0" and false as "1", which matches isAttention(), so setIs_attention(true)
   * followed by isAttention() gives true.
   */
  public void setIs_attention(boolean is_attention) {
	this.is_attention = is_attention ? "0" : "1";
  }
  public void setIs_fans(boolean is_fans) {
	this.is_fans = is_fans ? "0" : "1";
  }
  public void setIs_favor(boolean is_favor) {
	this.is_favor = is_favor ? "0" : "1";
  }

  /**
   * Compares with "0".equals, so the result is true only for exactly "0".
   */
  public boolean isAttention() {
    return "0".equals(is_attention);
  }

  public boolean isFans() {
    return "0".equals(is_fans);
  }

  public boolean isFavor() {
    return "0".equals(is_favor);
  }

  
  /**
   * Both id accessors read and write the id field inherited from SerializableBean, not a field of
   * this class.
   */
  @Override
  public void setId(String id) 
	{
		this.id = id;
	}
	@Override
	public String getId() 
	{
		return id;
	}
	public void setEmail(String email) 
	{
		this.email = email;
	}
	public String getEmail() 
	{
		return email;
	}
	public void setMobile(String mobile) 
	{
		this.mobile = mobile;
	}
	public String getMobile() 
	{
		return mobile;
	}
	public void setNickname(String nickname) 
	{
		this.nickname = nickname;
	}
	public String getNickname() 
	{
		return nickname;
	}
	public void setRole_id(String role_id) 
	{
		this.role_id = role_id;
	}
	public String getRole_id() 
	{
		return role_id;
	}
	public void setPassword(String password) 
	{
		this.password = password;
	}
	public String getPassword() 
	{
		return password;
	}
	public void setSalt(String salt) 
	{
		this.salt = salt;
	}
	public String getSalt() 
	{
		return salt;
	}
	public void setLogin_ip(String login_ip) 
	{
		this.login_ip = login_ip;
	}
	public String getLogin_ip() 
	{
		return login_ip;
	}
	public void setLogin_time(String login_time) 
	{
		this.login_time = login_time;
	}
	public String getLogin_time() 
	{
		return login_time;
	}
	public void setDeal_salt(String deal_salt) 
	{
		this.deal_salt = deal_salt;
	}
	public String getDeal_salt() 
	{
		return deal_salt;
	}
	public void setIs_recommend(String is_recommend) 
	{
		this.is_recommend = is_recommend;
	}
	public String getIs_recommend() 
	{
		return is_recommend;
	}
	public void setIs_hid(String is_hid) 
	{
		this.is_hid = is_hid;
	}
	public String getIs_hid() 
	{
		return is_hid;
	}
	public void setIs_del(String is_del) 
	{
		this.is_del = is_del;
	}
	public String getIs_del() 
	{
		return is_del;
	}
	public void setQq_open_id(String qq_open_id) 
	{
		this.qq_open_id = qq_open_id;
	}
	public String getQq_open_id() 
	{
		return qq_open_id;
	}
	public void setSina_open_id(String sina_open_id) 
	{
		this.sina_open_id = sina_open_id;
	}
	public String getSina_open_id() 
	{
		return sina_open_id;
	}
	public void setWeixin_open_id(String weixin_open_id) 
	{
		this.weixin_open_id = weixin_open_id;
	}
	public String getWeixin_open_id() 
	{
		return weixin_open_id;
	}
	public void setSpeciall_id(String speciall_id) 
	{
		this.speciall_id = speciall_id;
	}
	public String getSpeciall_id() 
	{
		return speciall_id;
	}
	public void setDescription(String description) 
	{
		this.description = description;
	}
	public String getDescription() 
	{
		return description;
	}
	
	public void setIcon(String icon) 
	{
		this.icon = icon;
	}
	public String getIcon() 
	{
		return icon;
	}
	public void setBirthday(String birthday) 
	{
		this.birthday = birthday;
	}
	public String getBirthday() 
	{
		return birthday;
	}
	
	
	public void setSex(String sex) 
	{
		this.sex = sex;
	}
	public String getSex() 
	{
		return sex;
	}
	
	public void setUid(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return uid;
  }
	
	/**
	 * Stored as text, so callers that need a number must parse it themselves.
	 */
	public void setFeed_count(String feed_count) {
    this.feed_count = feed_count;
  }

  public String getFeed_count() {
    return feed_count;
  }

  public void setAttention_count(String attention_count) {
    this.attention_count = attention_count;
  }

  public String getAttention_count() {
    return attention_count;
  }

  public void setFond_count(String fond_count) {
    this.fond_count = fond_count;
  }

  public String getFond_count() {
    return fond_count;
  }

  public void setFans_count(String fans_count) {
    this.fans_count = fans_count;
  }

  public String getFans_count() {
    return fans_count;
  }
  
  /**
   * Unlike the three flags above, is_show uses "1" for yes and has a string setter, so null, "0"
   * or any other value reads as false in is_show().
   */
  private String is_show;

  public void setIs_show(String is_show) {
  this.is_show = is_show;
  }
  public boolean is_show() 
  {
  return "1".equals(is_show);
  }
  
	public void setFollow_states(int follow_states)
	{
		this.follow_states = follow_states;
	}
	public int getFollow_states()
	{
		return follow_states;
	}
	
}
