/*
 * Offers GET endpoints under /monitoring that check whether the REST layer, the application server
 * configuration, the database settings cache and the version check answer.
 */
package obvatia.rest;

import obvatia.bl.VersionDto;
import obvatia.bl.session.AppServerConfig;
import obvatia.server.DatabaseSettingsCache;
import obvatia.server.ServerVersionCheckMgr;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/monitoring")
public class ABSRestTest
{
    private DatabaseSettingsCache databaseSettingsCache;
    private AppServerConfig appServerConfig;
    private ServerVersionCheckMgr serverVersionCheckMgr;

    /**
     * Returns fixed text with status 200 and touches no other bean, so it shows only that the web
     * layer responds.
     */
    @GetMapping(path = "/webServerStatus")
    @ResponseBody
    public ResponseEntity<String> testRest() {
        return new ResponseEntity<>("Server's exposed rest is working!", HttpStatus.OK);
    }

    @GetMapping(path = "/serverStatus")
    @ResponseBody
    public ResponseEntity<String> testServer()
    {
        // The hostname comes from AppServerConfig and is not checked against the request.
        String hostName = appServerConfig.getHostName();
        return new ResponseEntity<>("AppServer hostname is: " + hostName, HttpStatus.OK);
    }

    @GetMapping(path = "/dbConnectionStatus")
    @ResponseBody
    public ResponseEntity<String> testDatabase()
    {
        // Reads a cached database setting, so this shows only that the cache answers.
        String databasecode = databaseSettingsCache.getCompanyShortName();
        return new ResponseEntity<>("Database code is: " + databasecode, HttpStatus.OK);
    }

    @GetMapping("/version")
    @ResponseBody
    public VersionDto getVersion()
    {
        // The VersionDto is returned as the response body and converted by Spring.
        return serverVersionCheckMgr.getServerVer();
    }
}
