package net.zennoria.tv.net.data;

import java.io.Serializable;

/**
 * Distinct type from net.zennoria.tv.net.BaseData, and the models in this package implement this one.
 */
public interface BaseData extends Serializable {

}
