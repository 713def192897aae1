/*
 * Spring configuration that registers the request-body-caching servlet filter for URLs under
 * /gateway/automatedRouteDocuments/ only.
 */
package obvatia.bl;

import obvatia.rest.logging.CachedBodyHttpServletRequestFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {
	public static final String AUTOMATED_ROUTE_DOCUMENT_GENERATOR_PATH = "/gateway/generators";

    @Bean
    public FilterRegistrationBean<CachedBodyHttpServletRequestFilter> cacheRequestBodyFilter() {
    	FilterRegistrationBean<CachedBodyHttpServletRequestFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new CachedBodyHttpServletRequestFilter());
        registrationBean.addUrlPatterns("/gateway/automatedRouteDocuments/*");
        // Order 0 places this filter ahead of registered filters with higher order values, so
        // later filters on these URLs see the cached request.
        registrationBean.setOrder(0);
        return registrationBean;
    }
}
