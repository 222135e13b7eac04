package com.meltevio.core.infra.svc.api.locator;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Finds the services of the application: every service bean is named
 * "&lt;InterfaceSimpleName&gt;/local". The Spring context hands itself to this bean when it starts.
 */
@Component
public class ServiceLocator implements ApplicationContextAware {

	/**
	 * getInstance hands out this object, not the Spring bean, so the context lives in a static
	 * field that the bean's setter fills.
	 */
	private static final ServiceLocator instance = new ServiceLocator();

	private static volatile ApplicationContext context;

	public static ServiceLocator getInstance() {
		return instance;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * Returns the bean named type.getSimpleName() + "/local" (a new instance for a prototype bean).
	 *
	 * @throws IllegalStateException when no application context has been started
	 */
	public <T> T lookUp(Class<T> type) {
		// Read once, so the null check and the lookup use the same context.
		ApplicationContext ctx = context;
		if (ctx == null) {
			throw new IllegalStateException("No application context: cannot look up " + type.getName());
		}
		// getBean throws when no bean has that name or the bean is not of that type.
		return ctx.getBean(type.getSimpleName() + "/local", type);
	}
}
