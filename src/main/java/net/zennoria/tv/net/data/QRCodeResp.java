/*
 * Response envelope for a QR login code: data holds the qrcode value and its qrUrl, parsed by
 * JsonResponseParser.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class QRCodeResp extends BaseResult {

    public QRCodeData data;

        public class QRCodeData{
            public String qrUrl;
            public String qrcode;
        }
}
