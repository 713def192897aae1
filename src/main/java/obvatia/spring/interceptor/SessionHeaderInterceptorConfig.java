package obvatia.spring.interceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Binds the session sent in the X-Abs-Session header for the calls of the client and of the
 * printing services.
 */
@Configuration
public class SessionHeaderInterceptorConfig implements WebMvcConfigurer {

	private final SessionHeaderInterceptor sessionHeaderInterceptor;

	public SessionHeaderInterceptorConfig(SessionHeaderInterceptor sessionHeaderInterceptor) {
		this.sessionHeaderInterceptor = sessionHeaderInterceptor;
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Only these three path trees get the session binding. A controller outside them gets no
		// session from the header.
		registry.addInterceptor(sessionHeaderInterceptor)
				.addPathPatterns("/client/**", "/printing/**", "/localPrintServer/**");
	}
}
