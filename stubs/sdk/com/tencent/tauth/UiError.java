// Stand-in for the QQ (Tencent open) SDK: the error a login or share call reports.
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
