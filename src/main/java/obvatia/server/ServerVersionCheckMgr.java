package obvatia.server;

import obvatia.bl.VersionDto;
import obvatia.bl.session.AppServerConfig;
import obvatia.spring.IABSInjectable;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The version of this server, from the property ServerVersion (the build puts the project version
 * there).
 */
@Service
public class ServerVersionCheckMgr implements IABSInjectable {

    /**
     * The empty default lets the server start without the property; it then reports an empty
     * version.
     */
    @Value("${ServerVersion:}")
    private String serverVersion;

    /**
     * Also defaults to empty when the property is missing.
     */
    @Value("${spring.application.name:}")
    private String applicationName;

    private AppServerConfig appServerConfig;

    public VersionDto getServerVer() {
        VersionDto versionDto = new VersionDto();
        versionDto.setVersion(serverVersion);
        return versionDto;
    }

    /**
     * The version, optionally preceded by the application name and followed by the host name.
     */
    public String getServerVersion(boolean withApplicationName, boolean withHostName) {
        // Example: name "app", version "1.0", host "h1" and both flags give "app 1.0 (h1)". An
        // empty name with the flag set still leaves a leading space.
        return (withApplicationName ? applicationName + " " : "") + serverVersion
                + (withHostName ? " (" + appServerConfig.getHostName() + ")" : "");
    }
}
