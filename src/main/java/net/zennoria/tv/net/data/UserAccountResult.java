/*
 * Response envelope returning a UserAccount in data, with result and msg from BaseResult, parsed
 * by JsonResponseParser.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UserAccountResult extends BaseResult {

    private static final long serialVersionUID = -651461803755142026L;

    public UserAccount data;
}
