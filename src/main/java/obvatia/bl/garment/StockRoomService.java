/*
 * Spring registers this class as a service bean; its body is empty, so every member comes from
 * GenericService.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class StockRoomService extends GenericService {
}
