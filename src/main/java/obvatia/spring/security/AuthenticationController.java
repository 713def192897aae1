/*
 * REST endpoints under /authentication that only unpack the request body or cookies and return the
 * service's ResponseEntity unchanged. Login, token refresh and logout go to AuthenticationService;
 * the MUA password operations go to MUAService. The cookies read here are the ones
 * AuthenticationService sets on a successful login or refresh.
 */
package obvatia.spring.security;

import obvatia.dto.mua.request.ForgotPasswordRequestDTO;
import obvatia.dto.mua.request.PasswordComplexityRequestDTO;
import obvatia.dto.mua.request.SaveNewPasswordRequestDTO;
import obvatia.rest.mua.service.MUAService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/authentication")
public class AuthenticationController {
	@Autowired
	private AuthenticationService authService;

	@Autowired
	private MUAService muaService;

	@PostMapping(path = "/authenticate")
	@ResponseBody
	public ResponseEntity<Object> authenticate(@RequestBody AuthenticationRequest authenticationRequest) {
		return authService.authenticate(authenticationRequest);
	}

	/**
	 * All three cookies are required, so Spring rejects a request missing any of them before this
	 * method runs. The refresh token cookie is scoped to the /authentication path, so the browser
	 * sends it here.
	 */
	@GetMapping(path = "/refresh")
	@ResponseBody
	public ResponseEntity<Object> refresh(@CookieValue(name = "refreshTokenValue") String refreshTokenValue,
			@CookieValue(name = "systemUserName") String systemUserName,
			@CookieValue(name = "application") String application) {
		return authService.refresh(refreshTokenValue, systemUserName, application);
	}

	/**
	 * Only the refresh token is needed; the service answers with headers that expire every login
	 * cookie.
	 */
	@DeleteMapping(path = "/logout")
	public ResponseEntity<Object> logout(
			@CookieValue(name = "refreshTokenValue") String refreshTokenValue) {
		return authService.logout(refreshTokenValue);
	}

	/**
	 * Login with MUA wearer credentials, which the service swaps for the system user's credentials
	 * before running the normal login.
	 */
	@PostMapping(path = "/authenticateMUA")
	@ResponseBody
	public ResponseEntity<Object> authenticateMUA(@RequestBody AuthenticationRequest authenticationRequest) {
		return authService.authenticateMUA(authenticationRequest);
	}

	@PostMapping(path = "/forgotMUAPassword")
	public ResponseEntity<Object> forgotMUAPassword(@RequestBody ForgotPasswordRequestDTO request) {
		return muaService.forgotPasswordMUA(request);
	}

	@PostMapping(path = "/getMUAPasswordComplexity")
	public ResponseEntity<Object> getMUAPasswordComplexity(@RequestBody PasswordComplexityRequestDTO request) {
		return muaService.getMUAPasswordComplexity(request);
	}

	@PostMapping(path = "/saveNewMUAPassword")
	public ResponseEntity<Object> saveNewMuaPassword(@RequestBody SaveNewPasswordRequestDTO request) {
		return muaService.saveNewMuaPassword(request);
	}

}
