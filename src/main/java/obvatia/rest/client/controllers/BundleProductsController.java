/*
 * Serves bundle products through one GET endpoint, choosing the lookup by which request parameter
 * is present.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.product.PDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.BundleProductDTO;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.ResourceAccessException;

@RestController
@RequestMapping("/client/bundleProducts")
@AbsTransactional
public class BundleProductsController implements GenericController
{
    private PDProduct pdProduct;

    /**
     * A value of -1, the default, counts as absent, so an explicit -1 is treated the same as
     * leaving the parameter out.
     */
    @GetMapping
    public List<BundleProductDTO> getBundleProducts(@RequestParam(defaultValue = "-1") long distributionPointID, @RequestParam(defaultValue = "-1") long containerID) throws ServerArchipelException
    {
        // The distribution point wins: with distributionPointID=5 and containerID=9, only the
        // consumption-point products for 5 are returned.
        if(distributionPointID != -1)
            return pdProduct.getProductsForConsumptionPoint(distributionPointID);

        if (containerID != -1)
            return pdProduct.getBundleProductsQuantitiesForContainer(containerID);

        // With neither parameter given, the request fails with ResourceAccessException.
        throw new ResourceAccessException("Invalid Request!");
    }
}
