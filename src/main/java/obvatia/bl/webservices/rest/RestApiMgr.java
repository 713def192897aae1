package obvatia.bl.webservices.rest;

import obvatia.bl.GenericManager;

/**
 * Base of the managers behind the REST interfaces of outside systems (Inwatec, mat shipment
 * lists): a manager bean whose methods open the transactions of the calls they serve.
 */
public abstract class RestApiMgr extends GenericManager {
}
