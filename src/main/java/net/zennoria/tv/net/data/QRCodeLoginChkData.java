/*
 * QR login check payload whose content string is decoded on demand by anyContent.
 */
package net.zennoria.tv.net.data;

import com.google.gson.Gson;

public class QRCodeLoginChkData {
    public int id;
    public String qrcode;
    public String token;
    public String content;
    public QRCodeLoginChkContent contentObject;

    public void setContent(String c) {
        content = c;
    }

    /**
     * Gson fills fields without calling setters, so contentObject.anlyData() must run afterwards
     * to fill cls, svideo or pLesson.
     */
    public void anyContent() {
        Gson gson = new Gson();
        contentObject = gson.fromJson(content, QRCodeLoginChkContent.class);
    }
}
