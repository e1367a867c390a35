/*
 * Sets up the app process at startup. It initialises the xUtils and Fresco libraries and gives the
 * HTTP helper the app context and this package's version code. It then points SAX parser lookup at
 * the XmlPull SAX2 driver and sends an ACTION_START_RENDER broadcast limited to this package.
 */
package net.zennoria.tv.application;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.zennoria.tv.image.ImageFresco;
import net.zennoria.tv.net.HttpUtils;

import org.xutils.x;

public class application extends Application {

    @Override
    public void onCreate() {
        x.Ext.init(this);
        super.onCreate();

        //fresco
        ImageFresco.Init(this);

        // Every request sends the package's own version code, and codes 2 and 3 broadcast
        // through this context.
        HttpUtils.setContext(this);
        try {
            // The lookup is for the app's own package name, so a NameNotFoundException is not
            // expected here and is turned into a crash rather than ignored.
            HttpUtils.setVersionCode(String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Makes the org.xml.sax.driver system property name the XmlPull SAX2 driver, so SAX
        // readers created from that property use it.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        Intent dlnaService = new Intent("ACTION_START_RENDER");
        dlnaService.setPackage(getPackageName());
        sendBroadcast(dlnaService);
    }
}
