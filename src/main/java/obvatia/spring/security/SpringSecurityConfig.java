/*
 * Sets up Spring Security for a stateless API by exposing the framework's authentication manager,
 * a CORS mapping for every path, and one filter chain. The chain registers the injected custom
 * authentication provider, lets the whitelisted paths through without credentials, and requires
 * authentication everywhere else. It runs the injected request filter ahead of the
 * username/password filter and hands authentication failures to the injected entry point. No HTTP
 * session is created, so each request must carry its own credentials.
 */
package obvatia.spring.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebSecurity
public class SpringSecurityConfig {

    private static final String[] AUTH_WHITELIST = {
            // -- authentication
            "/authentication/**",
            // -- monitoring
            "/monitoring/**",
            "/gateway/systemUsers/gatewayUsers",
            "/gateway/modules",
            "/gateway/configuration",
            // -- swagger ui
            "/v3/api-docs/**",
            "/v3/api-docs.yaml",
            "/swagger-ui/**",
            "/swagger-ui.html"
    };

    /**
     * Returns the manager Spring builds from the global authentication setup, so other beans can
     * authenticate credentials directly.
     */
    @Bean
    public AuthenticationManager authenticationManager(
            final AuthenticationConfiguration authenticationConfiguration) throws Exception {
        return authenticationConfiguration.getAuthenticationManager();
    }

    @Bean
    public WebMvcConfigurer corsConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                // Origin patterns, unlike allowedOrigins("*"), may be combined with
                // allowCredentials(true); the caller's origin is echoed back rather than a literal
                // "*".
                registry.addMapping("/**")
                        .allowedOriginPatterns("*")
                        .allowedMethods("HEAD", "GET", "POST", "PUT", "DELETE", "PATCH", "OPTIONS")
                        .allowCredentials(true); // Enable credentials (cookies, tokens)
            }
        };
    }

    @Bean
    public SecurityFilterChain configure(final HttpSecurity httpSecurity,
                                         final AuthenticationExceptionEntryPoint exceptionEntryPoint,
                                         final JwtRequestFilter jwtRequestFilter, CustomAuthenticationProvider authProvider) throws Exception {

        // Update AuthenticationManagerBuilder
        AuthenticationManagerBuilder authenticationManagerBuilder
                = httpSecurity.getSharedObject(AuthenticationManagerBuilder.class);

        // Must happen before build() so the provider is part of the manager this chain uses.
        authenticationManagerBuilder.authenticationProvider(authProvider);

        // The whitelist rule must come before anyRequest(), which Spring requires to be last;
        // cors(withDefaults()) picks up the corsConfigurer mappings through Spring MVC.
        httpSecurity.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(
                        auth ->
                                auth.requestMatchers(AUTH_WHITELIST)
                                        .permitAll()
                                        .anyRequest()
                                        .authenticated()
                )
                // Enable CORS using the configured CORS source
                .cors(Customizer.withDefaults())
                // Filters
                .addFilterBefore(jwtRequestFilter, UsernamePasswordAuthenticationFilter.class)
                .sessionManagement(
                        session ->
                                session.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                )
                .exceptionHandling(
                        exceptions ->
                                exceptions.authenticationEntryPoint(exceptionEntryPoint)
                );

        // build() freezes the configuration; the HttpSecurity cannot be built a second time.
        return httpSecurity.build();
    }

}
