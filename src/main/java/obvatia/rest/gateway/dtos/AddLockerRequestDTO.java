package obvatia.rest.gateway.dtos;

/**
 * The locker to add: its bank and number at the customer (and delivery point).
 */
public class AddLockerRequestDTO extends LockerDTO {
}
