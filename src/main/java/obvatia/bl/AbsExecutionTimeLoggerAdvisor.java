/*
 * Spring AOP advisor that, after its injected pointcut and advice are set, binds the two together
 * so methods matched by the execution-time pointcut receive that advice.
 */
package obvatia.bl;

import jakarta.annotation.PostConstruct;

import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AbsExecutionTimeLoggerAdvisor extends DefaultPointcutAdvisor {

	@Autowired
	private transient AbsExecutionTimeLoggerPointcut absExecutionTimeLoggerPointcut;
	@Autowired
	private transient AbsExecutionTimeLoggerAdvice absExecutionTimeLoggerAdvice;
	
	@PostConstruct
    public void postConstruct() {	
		setPointcut(absExecutionTimeLoggerPointcut);
		setAdvice(absExecutionTimeLoggerAdvice);
	}
}
