/*
 * Records the start of a driver's day against an existing route control record. It looks up the
 * route control by plant code, route number and driving date through IDeliveryMgr. The request is
 * refused when that record is missing, settled or reviewed; otherwise the username and timestamp
 * are written against the route control id. All checks run before the single write, so a rejected
 * call writes nothing.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.delivery.IDeliveryMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dto.unf.StartMyDayDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/startMyDay")
@AbsTransactional
public class StartMyDayController implements GenericController {
    @Autowired
    private IDeliveryMgr deliveryMgr;

    /**
     * All five query parameters are required. drivingDate must match MMddyyyy and timestamp must
     * match MMddyyyy HH:mm:ss, so ISO-formatted values fail binding before the method runs.
     */
    @PostMapping(path = "/startMyDayInfo")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> startMyDayInfo(@RequestParam(required = true) String plantCode,
                                                             @RequestParam(required = true) int routeNumber,
                                                             @RequestParam(required = true) @DateTimeFormat(pattern = "MMddyyyy") LocalDate drivingDate,
                                                             @RequestParam(required = true) String username,
                                                             @RequestParam(required = true) @DateTimeFormat(pattern = "MMddyyyy HH:mm:ss") LocalDateTime timestamp) throws ServerArchipelException {
        // The driving date is turned into the long form that the delivery manager lookup takes.
        StartMyDayDTO dto = deliveryMgr.getRouteControlForStartMyDay(plantCode, routeNumber, ABSDateUtils.fromLocalDateToLong(drivingDate));
        if (dto == null)
            return new ResponseEntity<>(new GatewayResponseDTO("Route Control does not exist!"), HttpStatus.BAD_REQUEST);
        // Settlement status 0 or 1 passes this check, while 2 or higher is rejected with 409
        // Conflict.
        if (dto.getSettlementStatus() > 1)
            return new ResponseEntity<>(new GatewayResponseDTO("Route is already settled!"), HttpStatus.CONFLICT);
        if (dto.isReview())
            return new ResponseEntity<>(new GatewayResponseDTO("Route is already reviewed!"), HttpStatus.CONFLICT);
        // The username is upper-cased and then trimmed, so " abc " is stored as "ABC". The
        // timestamp goes through Timestamp in the JVM default zone before it becomes a long.
        deliveryMgr.writeStartMyDayData(dto.getRouteControlId(), username.toUpperCase().trim(), ABSDateUtils.fromTimestampToLong(Timestamp.valueOf(timestamp)));
        return new ResponseEntity<>(new GatewayResponseDTO("OK"), HttpStatus.OK);
    }
}
