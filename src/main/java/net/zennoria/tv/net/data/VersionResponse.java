/*
 * Response envelope for the latest app version check. VersionData gives the release name, numeric
 * code, update flag, download url and notes.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class VersionResponse extends BaseResult {
    public VersionData data;

    public class VersionData {
        public String versionName;// App发布的版本号
        public long versionCode;// App发布的版本号
        public int isUpdate;// 判断当前的版本号有没有更新 0：没更新，1：更新
        public String appUrl;// app下载地址
        public String memo;// App 版本更新说明
    }
}
