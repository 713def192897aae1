/*
 * Lets callers set the stock quantity at a stockroom location, and the minimum stock quantity, for
 * a product and size. Each PUT validates its body, passes the fields to
 * StockRoomApiQuantityProcessing and turns the returned RestApiStatusCode into the HTTP status
 * through ABSRestUtils.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.bl.webservices.rest.StockRoomApiQuantityProcessing;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.MinimumStockQtyRequestDTO;
import obvatia.rest.gateway.dtos.StockQtyRequestDTO;
import obvatia.util.ABSRestUtils;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/stockrooms")
@AbsTransactional
public class StockroomController implements GenericController {
    @Autowired
    private StockRoomApiQuantityProcessing stockRoomApiQuantityProcessing;

    @Operation(summary = "Update stock Qty in ABSSolute database")
    @PutMapping(path = "/stockroomQty")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<ABSRestReponseEntity> stockroomQty(@Valid @RequestBody StockQtyRequestDTO request) throws ServerArchipelException {
        // The arguments are positional: stockroom code, area, row and location, then product,
        // size, quality grade and quantity. Swapping two String fields would not fail to compile.
        RestApiStatusCode restApiStatusCode = stockRoomApiQuantityProcessing.processStockQuantity(request.getStockroomCode(), request.getStockroomArea(),
                request.getStockroomRow(), request.getStockroomLocation(), request.getProductCode(), request.getSizeCode(),
                request.getQualityGradeCode(), request.getQuantity());

        // The body is always "OK" whatever the outcome. Callers must read the HTTP status, which
        // alone carries the result mapped from restApiStatusCode.
        return new ResponseEntity<>(new GatewayResponseDTO("OK"), ABSRestUtils.fromAbsEnumToHttpStatusCode(restApiStatusCode));
    }

    @Operation(summary = "Update minimum stock Qty in ABSSolute database")
    @PutMapping(path = "/minimumStockQty")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<ABSRestReponseEntity> minimumStockQty(@Valid @RequestBody MinimumStockQtyRequestDTO request) throws ServerArchipelException {
        // Only stockroom, product and size identify the target here, with no area, row, location
        // or quality grade. The response follows the same rule: an "OK" body with the mapped
        // status.
        RestApiStatusCode restApiStatusCode = stockRoomApiQuantityProcessing.updateMinimumStockQuantity(request.getStockroomCode(), request.getProductCode(), request.getSizeCode(), request.getMinimumStockQuantityNew());
        return new ResponseEntity<>(new GatewayResponseDTO("OK"), ABSRestUtils.fromAbsEnumToHttpStatusCode(restApiStatusCode));
    }
}
