/*
 * Serializable xUtils RequestParams, used as the base for typed request objects.
 */
package net.zennoria.tv.net;

import org.xutils.http.RequestParams;

public class BaseParam extends RequestParams implements BaseData {

    private static final long serialVersionUID = -6772067637155321493L;

}
