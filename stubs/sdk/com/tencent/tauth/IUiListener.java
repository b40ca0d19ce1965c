// Stand-in for the QQ (Tencent open) SDK: the answer to a login or share call.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
