/*
 * Returns the scanning sound configuration to the client as a ScanningSoundDTO. It is taken
 * directly from pdSoundConfiguration, with no request parameters and no mapper involved, since the
 * data layer already supplies the DTO type.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.PDSoundConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ScanningSoundDTO;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/soundConfigurations")
@AbsTransactional
public class SoundConfigurationController implements GenericController {

	private PDSoundConfiguration pdSoundConfiguration;

	@GetMapping("/scanningSounds")
	public ScanningSoundDTO getScanningSounds() throws ServerArchipelException{
		return pdSoundConfiguration.getScanningSounds();
	}
}
