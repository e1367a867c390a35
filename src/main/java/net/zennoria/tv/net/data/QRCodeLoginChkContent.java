/*
 * Content of a scanned QR login: a numeric type plus a JSON string in data, which Gson decodes
 * into the matching nested object. setData and setType both rerun anlyData, so parsing happens
 * once both values are present, whichever arrives last.
 */
package net.zennoria.tv.net.data;

import com.google.gson.Gson;

//{"type":"2","data":"{\"classId\":1311,\"lessonId\":54}"}
public class QRCodeLoginChkContent {
    public int type; //1：（pc端）2：大班课程   3：录播视频  4：小班课程
    public String data;
    public QRCodeLoginChkClass cls;
    public QRCodeLoginChkSVideo svideo;
    public QRCodeLoginChkPLesson pLesson;

    public void setData(String d) {
        data = d;
        anlyData();
    }

    public void setType(int t) {
        type = t;
        anlyData();
    }

    /**
     * Returns early until data is non-empty and type is non-zero. Type 2 fills cls, 3 fills
     * svideo, 4 fills pLesson, and any other type fills none; for example, type 2 with the sample
     * data gives classId 1311 and lessonId 54.
     */
    public void anlyData() {
        if (data == null
                || data.length() <= 0
                || type == 0)
            return;

        Gson gson = new Gson();
        if (type == 2) // 课程
        {
            cls = gson.fromJson(data, QRCodeLoginChkClass.class);
        } else if (type == 3) {
            svideo = gson.fromJson(data, QRCodeLoginChkSVideo.class);
        } else if (type == 4) {
            pLesson = gson.fromJson(data, QRCodeLoginChkPLesson.class);
        }
    }

    public class QRCodeLoginChkPLesson {
        public String pLessonOrderNum;
    }

    public class QRCodeLoginChkSVideo {
        public int sveId;
    }

    public class QRCodeLoginChkClass {
        public Long lessonId;
        public Long classId;
    }
}
