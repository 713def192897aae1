/*
 * Records full payment on delivery through one PATCH endpoint at /gateway/fullPaymentsOnDelivery.
 * The JSON body is bound to FullPaymentOnDeliveryRequestDTO and passed unchanged to
 * FullPaymentOnDeliveryRestService. The service's ABSRestReponseEntity is returned with 200, and
 * the handler carries doCommit = true on top of the class-level @AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.FullPaymentOnDeliveryRequestDTO;
import obvatia.rest.gateway.service.FullPaymentOnDeliveryRestService;

import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping("/gateway/fullPaymentsOnDelivery")
public class FullPaymentOnDeliveryController implements GenericController {

    @Autowired
    private FullPaymentOnDeliveryRestService fullPaymentOnDeliveryRestService;

    @Operation(summary = "Used for full payment on delivery")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<ABSRestReponseEntity> addFullPaymentOnDelivery(@RequestBody FullPaymentOnDeliveryRequestDTO request) throws ServerArchipelException, RestWebServicesException, IOException {
        // Status is always 200 on success, even though the method name says add. IOException, like
        // the other declared exceptions, propagates out of the handler rather than being converted
        // here.
        return new ResponseEntity<>(fullPaymentOnDeliveryRestService.addFullPaymentOnDelivery(request), HttpStatus.OK);
    }
}
