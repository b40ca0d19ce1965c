// Stand-in for the WeChat SDK: the content of a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
