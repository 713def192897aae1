/*
 * Exposes three password operations (forgot password, complexity rules, saving a new password) as
 * HTTP responses by running each request inside a server session. Each method passes a lambda to
 * callInServerSession, which calls the matching method on the manager object it supplies. A
 * ServerArchipelException is logged and turned into an empty 500 response, while a normal result
 * is wrapped as the body of a 200 response.
 */
package obvatia.rest.mua.service;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dto.mua.request.ForgotPasswordRequestDTO;
import obvatia.dto.mua.request.PasswordComplexityRequestDTO;
import obvatia.dto.mua.request.SaveNewPasswordRequestDTO;
import obvatia.dto.mua.response.MUABasicResponseDTO;
import obvatia.dto.mua.response.PasswordComplexityResponseDTO;
import obvatia.exceptions.ServerArchipelException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class MUAService {
	
	private static final Logger logger = LogManager.getLogger();
	
	private ServerSessionMgr serverSessionMgr;
	
	
	public ResponseEntity<Object> forgotPasswordMUA(ForgotPasswordRequestDTO requestDTO) {
		MUABasicResponseDTO response = new MUABasicResponseDTO();
		try {
			// The default DTO built just above is replaced by whatever the session call returns;
			// on failure it is never sent, because the error path builds a 500 with no body.
			response = serverSessionMgr.callInServerSession((mgr) -> mgr.forgotPasswordMUA(requestDTO));
		} catch (ServerArchipelException e) {
			logger.error("", e);
			return ResponseEntity.internalServerError().build();
		}
		return ResponseEntity.ok().body(response);
	}
	
	public ResponseEntity<Object> getMUAPasswordComplexity(PasswordComplexityRequestDTO requestDTO) {
		PasswordComplexityResponseDTO response = new PasswordComplexityResponseDTO();
		try {
			response = serverSessionMgr.callInServerSession((mgr) -> mgr.getMUAPasswordComplexity(requestDTO));
		} catch (ServerArchipelException e) {
			logger.error("", e);
			return ResponseEntity.internalServerError().build();
		}
		return ResponseEntity.ok().body(response);
	}
	
	public ResponseEntity<Object> saveNewMuaPassword(SaveNewPasswordRequestDTO requestDTO) {
		MUABasicResponseDTO response = new MUABasicResponseDTO();
		try {
			response = serverSessionMgr.callInServerSession((mgr) -> mgr.saveNewMUAPassword(requestDTO));
		} catch (ServerArchipelException e) {
			logger.error("", e);
			return ResponseEntity.internalServerError().build();
		}
		return ResponseEntity.ok().body(response);
	}
	
}
