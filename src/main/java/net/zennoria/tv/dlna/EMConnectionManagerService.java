package net.zennoria.tv.dlna;

import org.jupnp.support.connectionmanager.ConnectionManagerService;

/**
 * The renderer's ConnectionManager service.
 */
public class EMConnectionManagerService extends ConnectionManagerService {
}
