// Stand-in for the QQ (Tencent open) SDK: UserInfo, used by the app only as a field type.
package com.tencent.connect;

public class UserInfo {
}
