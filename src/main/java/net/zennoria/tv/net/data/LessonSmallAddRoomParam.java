/*
 * Request body for logging a small-class room action. Its @HttpRequest builds the URI from
 * HttpUtils.HTTP_BASE_URL and the add-log path, both of which must stay constants.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseParam;
import net.zennoria.tv.net.HttpPath;
import net.zennoria.tv.net.HttpUtils;

import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = HttpUtils.HTTP_BASE_URL, path = HttpPath.HTTP_POST_SMALL_CLASS_ROOM_ADD_TYPE)
public class LessonSmallAddRoomParam extends BaseParam {
    public int operate;//	1:点击进入按钮  2: 教室聊天界各面  3: 教室声音播放
    public String orderNum;//private_lesson_order.pLessonOrderNum
}
