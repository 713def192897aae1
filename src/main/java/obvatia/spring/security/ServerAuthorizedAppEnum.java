/*
 * Declares eleven constants with no fields, methods or constructor.
 */
package obvatia.spring.security;

public enum ServerAuthorizedAppEnum {

    CLIENT,
    WOF,
    PAL,
    RERE,
    MSL,
    MUA,
    GENERAL,
    GATEWAY,
    LPS,
    UHFC,
    GD
}
