/*
 * Marker type that makes request and response models Serializable.
 */
package net.zennoria.tv.net;

import java.io.Serializable;

public interface BaseData extends Serializable {

}
