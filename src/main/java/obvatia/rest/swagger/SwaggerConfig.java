/*
 * Builds the springdoc setup: five named documentation groups, each limited by a path pattern and
 * a package to scan, a shared OpenAPI root that declares one JWT bearer scheme and requires it
 * globally, and a customizer that three groups (Client, Printing, API Gateway) run on their
 * generated spec. The customizer first adds a required X-Abs-Session header to every operation
 * outside "/gateway" paths, then strips the "/gateway" prefix so the gateway group is published
 * under unprefixed paths.
 */
package obvatia.rest.swagger;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;

import java.util.ArrayList;

import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SwaggerConfig {
    @Bean
    public GroupedOpenApi apiTest() {
          return GroupedOpenApi.builder()
                  .group("Test")
                  .pathsToMatch("/monitoring/**")
                  .packagesToScan("obvatia.rest")
                  .build();
    }
    
    /**
     * The pattern matches every path, so what this group contains is bounded by the
     * obvatia.spring.security package scan alone.
     */
    @Bean
    public GroupedOpenApi apiAuth() {
          return GroupedOpenApi.builder()
                  .group("Auth")
                  .pathsToMatch("/**")
                  .packagesToScan("obvatia.spring.security")
                  .build();
    }
    
    @Bean
    public GroupedOpenApi apiClient(OpenApiCustomizer operationCustomizer) {
          return GroupedOpenApi.builder()
                  .group("Client")
                  .pathsToMatch("/client/**")
                  .packagesToScan("obvatia.rest.client.controllers")
                  .addOpenApiCustomizer(operationCustomizer)
                  .build();
    }
    
    @Bean
    public GroupedOpenApi apiPrinting(OpenApiCustomizer operationCustomizer) {
          return GroupedOpenApi.builder()
                  .group("Printing")
                  .pathsToMatch("/printing/**")
                  .packagesToScan("obvatia.rest.printing.controllers")
                  .addOpenApiCustomizer(operationCustomizer)
                  .build();
    }
    
    @Bean
    public GroupedOpenApi apiGateway(OpenApiCustomizer operationCustomizer) {
          return GroupedOpenApi.builder()
                  .group("API Gateway")
                  .pathsToMatch("/gateway*/**")
                  .packagesToScan("obvatia.rest.gateway.controllers")
                  .addOpenApiCustomizer(operationCustomizer)
                  .build();
    }
    
    @Bean
	public OpenAPI customOpenAPI() {
    	// The same name keys the scheme under components and the global security requirement; if
    	// the two differ, the requirement refers to no declared scheme.
    	final String BEARER = "bearerAuth";
		return new OpenAPI()
				.addSecurityItem(new SecurityRequirement().addList(BEARER))
				.components(new Components().addSecuritySchemes(BEARER,
						new SecurityScheme().name(BEARER).type(SecurityScheme.Type.HTTP).scheme("bearer").bearerFormat("JWT")))
				.info(new Info().title("Nimbus Server Rest Api").version("1.0")
						.description("Nimbus Rest Api for backend"));
	}
    
    @Bean
    public OpenApiCustomizer customOpenApiCustomiser() {
        // Mutates the given OpenAPI in place, and the header step must run before the prefix
        // strip: it tells gateway paths apart by their original "/gateway" key, and once the
        // prefix is gone every path would receive the header.
        return openApi -> {

            // Non-gateway operations require the X-Abs-Session header
            openApi.getPaths().entrySet().stream()
            		.filter(entry -> !entry.getKey().startsWith("/gateway"))
                    .forEach(entry -> {
                        entry.getValue()
                                .readOperations()
                                .forEach(operation -> {
                                    // Operations without parameters carry a null list, so one is
                                    // created before the header is appended.
                                    if (operation.getParameters() == null) {
                                        operation.setParameters(new ArrayList<>());
                                    }
                                    operation.addParametersItem(new Parameter()
                                    		.in("header")
                                            .name("X-Abs-Session")
                                            .schema(new StringSchema())
                                            .description("Retrieve token from Auth group in order to authorize and add the X-Abs-Session JSON and to run")
                                            .example("{\"businessUnitID\":validBuID,\"languageID\":validLangID,\"workstationID\":validWSID,\"sysUserID\":validSysUserID,\"plantDepartmentID\":validPlantDepID}")
                                            .required(true));
                                });
                    });
            
            // Strip the first "/gateway" prefix from the documented paths
            Paths paths = new Paths();
            openApi.getPaths().forEach((key, value) -> {
            	// replaceFirst removes only the first occurrence, e.g. "/gateway/orders" becomes
            	// "/orders", while keys such as "/client/items" pass through unchanged.
            	String modifiedPath = key.replaceFirst("/gateway", "");
                // If two keys become equal after stripping, the later one replaces the earlier in
                // the new Paths map.
                paths.addPathItem(modifiedPath, value); 
            });
            // Building a fresh Paths and swapping it in avoids renaming keys in the map while it
            // is being traversed.
            openApi.setPaths(paths);
        };
    }
    
}
