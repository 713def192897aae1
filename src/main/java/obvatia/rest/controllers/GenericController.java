package obvatia.rest.controllers;

/**
 * Marks the REST controllers of the server.
 */
public interface GenericController {
}
