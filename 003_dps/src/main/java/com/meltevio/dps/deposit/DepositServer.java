/*
 * Runs the deposit server as a standalone process. main copies a properties file into system
 * properties and then calls start. start builds a Spring context from this class, whose beans give
 * an H2 connection pool, a Hibernate JPA entity manager factory and a JPA transaction manager.
 * Once the context is up, start runs every initializator bean, starts the queue workers through
 * the service locator and publishes three SOAP endpoints under one base URL. The settings have to
 * be in place before start is called, because the data source bean and start read db.url and
 * ws.base.url through GlobalProperties.
 */
package com.meltevio.dps.deposit;

import com.meltevio.core.dao.ejb3.H2OracleModeDialect;
import com.meltevio.core.infra.svc.api.config.GlobalProperties;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.resourcemanagement.DepositQueueWorkersManager;
import com.meltevio.core.infra.svc.impl.initializator.DepositAppInitializator;
import com.meltevio.dps.deposit.impl.DepositUtilImpl;
import com.meltevio.dps.deposit.impl.DepositWebServicesImpl;
import com.meltevio.dps.deposit.impl.ProducerWebServicesImpl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;
import javax.xml.ws.Endpoint;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The deposit server: reads the settings file named by the first argument (default
 * 003_dps/deposit.properties) into system properties, starts the Spring context over the H2
 * database of the setting db.url, the queue workers, and publishes the SOAP services under the
 * setting ws.base.url: DepositWebServices, ProducerWebServices and DepositUtil.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan(value = "com.meltevio", excludeFilters = @Filter(Configuration.class))
public class DepositServer {

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// With no argument the relative default path is used, resolved against the working
		// directory. A missing file makes FileInputStream throw, so main fails before any part of
		// the server starts.
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "003_dps/deposit.properties")) {
			settings.load(in);
		}
		// Properties.load yields only string keys and values, so both casts hold. A setting
		// already present as a system property is overwritten by the file's value.
		settings.forEach((key, value) -> System.setProperty((String) key, (String) value));
		start();
	}

	/**
	 * Starts the server from the settings in the system properties.
	 */
	public static AnnotationConfigApplicationContext start() {
		// Creating the context runs the component scan and builds the three beans below. The
		// filter keeps other @Configuration classes found under com.meltevio out of this context.
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DepositServer.class);
		// Initializators run only once the context holds all its beans. Their order is that of the
		// returned map.
		context.getBeansOfType(DepositAppInitializator.class).values().forEach(DepositAppInitializator::start);
		// The queue workers start after the initializators, so anything the initializators set up
		// is ready when the workers begin.
		ServiceLocator.getInstance().lookUp(DepositQueueWorkersManager.class).start();
		// The base URL is used as a plain prefix, so it must end with a slash: a base ending in
		// /ws/ gives .../ws/DepositWebServices.
		String baseUrl = GlobalProperties.getInstance().getProperty("ws.base.url");
		// The endpoint objects are created here with new rather than taken from the Spring
		// context.
		Endpoint.publish(baseUrl + "DepositWebServices", new DepositWebServicesImpl());
		Endpoint.publish(baseUrl + "ProducerWebServices", new ProducerWebServicesImpl());
		Endpoint.publish(baseUrl + "DepositUtil", new DepositUtilImpl());
		return context;
	}

	@Bean
	public DataSource dataSource() {
		// Pooled H2 connections to db.url, always with user sa and an empty password.
		return JdbcConnectionPool.create(GlobalProperties.getInstance().getProperty("db.url"), "sa", "");
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan("com.meltevio");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// The Oracle-mode dialect is set here because none comes from the vendor adapter. The
		// entity packages are scanned under the same root as the components.
		factory.setJpaPropertyMap(Map.of("hibernate.dialect", H2OracleModeDialect.class.getName()));
		return factory;
	}

	@Bean
	public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		// Spring passes in the EntityManagerFactory produced by the factory bean above.
		// @EnableTransactionManagement uses this manager for transactional methods.
		return new JpaTransactionManager(entityManagerFactory);
	}
}
