/* Stand-in for the WeChat SDK (com.tencent.mm.sdk): an image, by its file path, as a message's content. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
