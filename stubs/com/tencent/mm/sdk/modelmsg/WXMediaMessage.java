/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): the message a share sends. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    /** What a message carries (WXImageObject). */
    public interface IMediaObject {
    }
}
