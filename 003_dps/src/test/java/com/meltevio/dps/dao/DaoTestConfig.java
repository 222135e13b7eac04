/*
 * Spring configuration for DAO tests: an Oracle-mode H2 in-memory database, a Hibernate JPA entity
 * manager factory over every entity under com.meltevio, and a JPA transaction manager. The
 * component scan covers only com.meltevio.dps.dao, so the DAOs there become beans.
 */
package com.meltevio.dps.dao;

import com.meltevio.core.dao.ejb3.H2OracleModeDialect;

import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The DAOs over an in-memory H2 database made by db/schema.sql; Hibernate checks every entity
 * against that schema.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan("com.meltevio.dps.dao")
public class DaoTestConfig {

	@Bean
	public DataSource dataSource() {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named database alive for the life of the JVM even when no
		// connection is open. H2 runs INIT on every new connection, so the schema script runs
		// again each time one is opened.
		dataSource.setURL("jdbc:h2:mem:dao;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'");
		return dataSource;
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan("com.meltevio");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		// With validate, Hibernate creates no tables and startup fails if any entity does not
		// match the schema.
		factory.setJpaPropertyMap(Map.of("hibernate.dialect", H2OracleModeDialect.class.getName(), "hibernate.hbm2ddl.auto", "validate"));
		return factory;
	}

	@Bean
	public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}
}
