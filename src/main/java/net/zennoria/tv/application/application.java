package net.zennoria.tv.application;

import android.app.Application;
import android.content.Intent;

import net.zennoria.tv.image.ImageFresco;

import org.xutils.x;

public class application extends Application {

    @Override
    public void onCreate() {
        x.Ext.init(this);
        super.onCreate();

        //fresco
        ImageFresco.Init(this);
        // Names the SAX driver class that XMLReaderFactory loads when a default XML reader is
        // requested.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        // This broadcast goes only to receivers in this package.
        Intent dlnaService = new Intent("ACTION_START_RENDER");
        dlnaService.setPackage(getPackageName());
        sendBroadcast(dlnaService);
    }
}
