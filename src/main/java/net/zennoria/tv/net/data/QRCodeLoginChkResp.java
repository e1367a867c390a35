/*
 * Response envelope for the QR login check; the content string in data still needs anyContent.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class QRCodeLoginChkResp extends BaseResult {
    public QRCodeLoginChkData data;
}
