package com.data;

import java.io.Serializable;

/**
 * 用户信息的实体类
 *
 */
public class UserInfo implements Serializable{
	/**
	 * All of these fields are serialized, including password and picData.
	 */
	private int id;//用户的ID
	private String name;//用户的名称
	private String email;//用户的电子邮箱
	private String password;//用户的密码
	private String sex;//用户的性别
	private String birthday;//用户的生日
	private String address;//用户的地址
	private String motto;//用户的格言
	private String picPath;//用户头像的路径
	private byte[] picData;//用户的头像数据
	private String remark;//用户账号的备注
	private long timestamp;//时间戳
	
	/**
	 * Leaves every field null or 0, to be filled through the setters.
	 */
	public UserInfo() {
		
	}
	/**
	 * 构造函数
	 * @param id 用户的ID
	 * @param name 用户的称呼
	 * @param email 用户的邮箱
	 * @param password 用户的密码
	 */
	public UserInfo(int id, String name, String email, String password) {
		// The other fields stay null and timestamp stays 0.
		this.id = id;
		this.name = name;
		this.email = email;
		this.password = password;
	}
	
	/**
	 * 功能：获取用户的ID
	 * @return 返回用户ID
	 */
	public int getId() {
		return this.id;
	}
	/**
	 * 功能：设置用户的ID
	 * @param id 用户的ID
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * 功能：设置用户邮箱
	 * @param email 用户的邮箱
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * 功能：获取用户的邮箱
	 * @return 返回用户邮箱
	 */
	public String getEmail() {
		return this.email;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return this.password;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getSex() {
		return this.sex;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getBirthday() {
		return this.birthday;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAddress() {
		return this.address;
	}
	public void setMotto(String motto) {
		this.motto = motto;
	}
	
	public String getMotto() {
		return this.motto;
	}
	
	/**
	 * 功能：设置用户的称呼
	 * @param name 用户的称呼
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 功能：获取用户的称呼
	 * @return 返回用户称呼
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 功能：设置用户的头像路径
	 * @param picPath 用户头像的路径
	 */
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	/**
	 * 功能：获取用户的头像路径
	 * @return 返回用户头像的路径
	 */
	public String getPicPath() {
		return this.picPath;
	}
	/**
	 * 功能：设置用户的头像数据
	 * @param picData 用户的头像数据
	 */
	public void setPicData(byte[] picData) {
		// The array is kept as passed, not copied, so later changes by the caller show up here.
		this.picData = picData;
	}
	/**
	 * 功能：获取用户的头像数据
	 * @return 返回用户的头像数据
	 */
	public byte[] getPicData() {
		// Returns the stored array itself, not a copy.
		return this.picData;
	}
	/**
	 * 功能：设置用户的备注
	 * @param remark 用户的备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * 功能：获取用户的备注
	 * @return 返回用户的备注
	 */
	public String getRemark() {
		return this.remark;
	}
	
	
	/**
	 * 功能：设置时间戳
	 * @param timestamp 时间戳
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * 功能：获取时间戳
	 * @return 返回时间戳
	 */
	public long getTimestamp() {
		return this.timestamp;
	}


	@Override
	public String toString() {
		// Lists every field except timestamp. picData is given only as its length.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("id ");
		stringBuffer.append(id);
		stringBuffer.append(" name ");
		stringBuffer.append(name);
		stringBuffer.append(" email ");
		stringBuffer.append(email);
		stringBuffer.append(" password ");
		stringBuffer.append(password);
		stringBuffer.append(" sex ");
		stringBuffer.append(sex);
		stringBuffer.append(" birthday ");
		stringBuffer.append(birthday);
		stringBuffer.append(" address ");
		stringBuffer.append(address);
		stringBuffer.append(" motto ");
		stringBuffer.append(motto);
		stringBuffer.append(" picPath ");
		stringBuffer.append(picPath);
		stringBuffer.append(" picData.length ");
		// A missing picture prints as length 0.
		if (picData == null) {
			stringBuffer.append(0);
		} else {
			stringBuffer.append(picData.length);
		}
		stringBuffer.append(" remark ");
		stringBuffer.append(remark);
		return new String(stringBuffer);
	}
	
	
}
