/*
 * Validates form input for phone, SMS code and passwords. Each check shows a short toast for the
 * first rule that fails and returns false, or returns true when every rule passes. UUID() creates
 * one DeviceUuidFactory on first use and reuses it, but rebuilds the string on every call. The
 * old-password check compares against the password of the stored Realm user.
 */
package com.dallelix.wztt.utils;

public class ValidUtils {

	private static DeviceUuidFactory factory;
	private static String UUID ="";

	public static String UUID(){
		if(factory == null){
			factory = new DeviceUuidFactory(TGAppHelper.getContext());
		}

		UUID = factory.getDeviceUuid().toString();
		return UUID;
	}

	/**
	 * 手机号码验证
	 */
	public static boolean phoneValidate(String phoneNum){
		boolean isSuccess = false;
		// A null argument throws on length(). Only the length is checked, so any 11 characters
		// pass, for example "12345678901".
		if(phoneNum.length() == 0){
			TGAppHelper.showToastShort("请输入手机号");
		}else if(phoneNum.length() != 11){
			TGAppHelper.showToastShort("手机号不正确");
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 验证码验证
	 */
	public static boolean smscodeValidate(String smscode){
		boolean isSuccess = false;
		if(smscode.length() == 0){
			TGAppHelper.showToastShort("请输入验证码");
		}else if(smscode.length() != 6){
			TGAppHelper.showToastShort("验证码不正确");
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 密码验证
	 */
	public static boolean pwdValidate(String pwd){
		boolean isSuccess = false;
		if(pwd.length() == 0){
			TGAppHelper.showToastShort("请输入密码");
		}else if(pwd.length() < 6){
			TGAppHelper.showToastShort("密码长度不得小于5位");
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}
	/**
	 * 新密码、确认密码验证
	 */
	public static boolean isSamePwdValidate(String newPwd,String surePwd){
		boolean isSuccess = false;
		if(newPwd.length() == 0){
			TGAppHelper.showToastShort("请输入新密码");
		}else if(newPwd.length() < 6){
			TGAppHelper.showToastShort("新密码长度不得小于5位");
		}else if (surePwd.length() == 0){
			TGAppHelper.showToastShort("请输入确认密码");
		}else if(!newPwd.equals(surePwd)){
			TGAppHelper.showToastShort("新密码和确认密码不同");
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 旧密码的验证
	 */
	public static boolean oldPwdValidate(String oldPwd){
		boolean isSuccess = false;
		if(oldPwd.length() == 0){
			TGAppHelper.showToastShort("请输入旧密码");
		}else if(!oldPwd.equals(TGGlobal.PWD())){
			TGAppHelper.showToastShort("您输入的旧密码不正确");
		}else {
			isSuccess = true;
		}
		return isSuccess;
	}

}
