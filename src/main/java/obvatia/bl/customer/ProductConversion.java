/*
 * Empty class: no fields, no methods and no declared supertype.
 */
package obvatia.bl.customer;

public class ProductConversion {

}
