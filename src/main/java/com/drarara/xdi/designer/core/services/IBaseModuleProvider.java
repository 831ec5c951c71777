package com.drarara.xdi.designer.core.services;

import com.indy.engine.core.module.IModuleService;

import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * Service providing the base modules and their extensions
 */
public interface IBaseModuleProvider {

	/**
	 * Interface fields are implicitly public static final, so the explicit modifiers on the Oracle
	 * id change nothing. Each id is a plain dotted string, and it is compared as written.
	 */
	final String DEFAULT_BASE_MODULE_ID = "com.indy.baseModule.default";

	final String GENERIC_BASE_MODULE_ID = "com.indy.baseModule.generic";

	final String HSQL_BASE_MODULE_ID = "com.indy.baseModule.hsql";

	final String H2_BASE_MODULE_ID = "com.indy.baseModule.h2";

	final String MYSQL_BASE_MODULE_ID = "com.indy.baseModule.mysql";

	public static final String ORACLE_BASE_MODULE_ID = "com.indy.baseModule.oracle";

	final String ELASTICSEARCH_8X_BASE_MODULE_ID = "com.indy.baseModule.elasticsearch.8x";

	final String INFORMIX_BASE_MODULE_ID = "com.indy.baseModule.informix";

	final String INTERSYSTEM_CACHE_BASE_MODULE_ID = "com.indy.baseModule.intersystem.cache";

	final String VERTICA_BASE_MODULE_ID = "com.indy.baseModule.vertica";

	final String TERADATA_BASE_MODULE_ID = "com.indy.baseModule.teradata";

	final String INGRES_BASE_MODULE_ID = "com.indy.baseModule.ingres";

	final String GOOGLE_SPREADSHEET_BASE_MODULE_ID = "com.indy.baseModule.google.spreadsheet";

	final String POSTGRES_BASE_MODULE_ID = "com.indy.baseModule.postgres";

	final String MSSQL_BASE_MODULE_ID = "com.indy.baseModule.mssql";

	final String DB2_UDB_BASE_MODULE_ID = "com.indy.baseModule.db2.udb";

	final String SYBASE_IQ_BASE_MODULE_ID = "com.indy.baseModule.sybase.iq";

	final String SAP_HANA_BASE_MODULE_ID = "com.indy.baseModule.sap.hana";

	final String SAP_ASE_JDBC_BASE_MODULE_ID = "com.indy.baseModule.sap.ase.jdbc";

	final String CMIS_BASE_MODULE_ID = "com.indy.baseModule.cmis";

	final String MONGODB_BASE_MODULE_ID = "com.indy.baseModule.mongodb";

	final String SALESFORCE_BASE_MODULE_ID = "com.indy.baseModule.salesforce";

	final String CASSANDRA_BASE_MODULE_ID = "com.indy.baseModule.cassandra";
	
	final String JMS_BASE_MODULE_ID = "com.indy.baseModule.jms";

	final String EXCEL_BASE_MODULE_ID = "com.indy.baseModule.msexcel";

	/**
	 * These base modules are the ones createIntaller expects as its baseModule argument.
	 */
	public List<IModuleService.IBaseModule> getBaseModules();

	/**
	 * Lists the extensions offered for the base module with the given id.
	 */
	List<IModuleService.IBaseModuleExtension> getAvailableExtensions(
			String moduleId);

	/**
	 * Creates a module installation object for the given installation
	 * information
	 * 
	 * @param baseModule
	 *            base module, should be provided by {@link #getBaseModules()}
	 * @param moduleExtension
	 *            the extension to install, can be null to keep default jars of
	 *            the base module
	 * @param selectedJars
	 *            jars to install
	 * @return
	 * @throws Exception
	 */
	IModuleService.IModuleInstallationInfo createIntaller(
			IModuleService.IBaseModule baseModule,
			IModuleService.IBaseModuleExtension moduleExtension,
			Collection<URL> selectedJars) throws Exception;

	/**
	 * Looks up a base module by the given name, as a single result rather than a list.
	 */
	IModuleService.IBaseModule findBaseModule(String moduleName);

	/**
	 * 
	 * @param baseModule
	 * @param extension
	 *            the extension to read files from, can be null to read from
	 *            default jars of the base module
	 * @return
	 * @throws Exception
	 */
	Collection<String> getProvidedFiles(IModuleService.IBaseModule baseModule,
			IModuleService.IBaseModuleExtension extension)
			throws Exception;
}
