/*
 * Empty serializable base type that REST response objects extend.
 */
package obvatia.rest.dtos;

import java.io.Serializable;

public class ABSRestReponseEntity implements Serializable {
}
