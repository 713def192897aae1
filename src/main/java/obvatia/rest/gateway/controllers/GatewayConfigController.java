/*
 * Serves a GatewayConfiguration whose secret field holds the JWT secret of JwtTokenUtil after
 * passing it through ABSAES256MobileEncryption.encrypt. The endpoint is left out of the OpenAPI
 * documentation by @Hidden and is annotated with ExcludeFromRestDBLogging. Unlike the other
 * gateway controllers, it has no @AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewayConfiguration;
import obvatia.rest.logging.ExcludeFromRestDBLogging;
import obvatia.spring.security.JwtTokenUtil;
import obvatia.util.ABSAES256MobileEncryption;

import io.swagger.v3.oas.annotations.Hidden;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/configuration")
public class GatewayConfigController implements GenericController {
    
    @Autowired
    private JwtTokenUtil jwtTokenUtil;

    @ExcludeFromRestDBLogging
    @Hidden
    @GetMapping
    public GatewayConfiguration getConfiguration() {
        // A fresh configuration object is built for every call, so no state is shared between
        // requests.
        GatewayConfiguration config = new GatewayConfiguration();
        try {
            config.setSecret(ABSAES256MobileEncryption.encrypt(jwtTokenUtil.getSecret()));
        } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | 
                 NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | 
                 InvalidAlgorithmParameterException e) {
            // Every listed encryption failure is swallowed, and the response still succeeds with a
            // null secret. Callers must therefore treat a null secret as "unavailable" rather than
            // expect an error status.
            config.setSecret(null);
        }
        return config;
    }
}
