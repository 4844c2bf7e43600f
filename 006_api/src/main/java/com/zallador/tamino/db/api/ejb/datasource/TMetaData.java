/*
 * Answers JDBC DatabaseMetaData queries for a TConnection mostly with fixed values: every
 * capability check but isReadOnly returns false, every getMax limit returns 0, and every ResultSet
 * lookup returns null. Only the URL, the driver name and the default transaction isolation are
 * read from the connection passed to the constructor, and getConnection hands that same object
 * back. Each interface method through getConnection first sends its own name to TTrace.trace
 * through the private trace helper; the members after it return at once without tracing.
 */
package com.zallador.tamino.db.api.ejb.datasource;

import com.zallador.tamino.db.api.common.TTrace;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps no state except the connection reference, and apart from the three delegating getters
 * every answer is a constant, so results never depend on what the database holds.
 */
public class TMetaData implements DatabaseMetaData {
    
    /**
     * Connection these answers describe. It is assigned only in the constructor, read by getURL,
     * getDriverName and getDefaultTransactionIsolation, and returned by getConnection.
     */
    private TConnection tc;
    
    /**
     * Stores the connection without checking it; a null is accepted here and only fails, with a
     * NullPointerException, once one of the delegating getters or a caller of getConnection uses
     * it.
     */
    public TMetaData (TConnection tc) {
        this.tc = tc;
    }
    
    /**
     * Answers false without looking at any procedure; with supportsStoredProcedures also false and
     * getProcedures returning null, a client gets no procedure information at all.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        trace("allProceduresAreCallable called");
        return false;
    }
    
    public boolean allTablesAreSelectable() throws SQLException {
        trace("allTablesAreSelectable called");
        return false;
    }
    
    /**
     * Asks the connection on every call; this class caches nothing.
     */
    public String getURL() throws SQLException {
        trace("getURL called");
        return tc.getURL();
    }
    
    /**
     * Always null: the user name is not looked up on tc, so callers that display or compare it
     * must allow for null.
     */
    public String getUserName() throws SQLException {
        trace("getUserName called");
        return null;
    }
    /**
     * The one capability flag in this class that answers true; it tells JDBC clients the database
     * is read-only whatever tc's own read-only setting is, since tc is not consulted.
     */
    public boolean isReadOnly() throws SQLException {
        trace("isReadOnly called");
        return true;
    }
    
    /**
     * All four null-ordering queries answer false, so a client cannot learn from this class where
     * nulls appear in a sorted result.
     */
    public boolean nullsAreSortedHigh() throws SQLException {
        trace("nullsAreSortedHigh called");
        return false;
    }
    
    public boolean nullsAreSortedLow() throws SQLException {
        trace("nullsAreSortedLow called");
        return false;
    }
    
    public boolean nullsAreSortedAtStart() throws SQLException {
        trace("nullsAreSortedAtStart called");
        return false;
    }
    
    public boolean nullsAreSortedAtEnd() throws SQLException {
        trace("nullsAreSortedAtEnd called");
        return false;
    }
    
    /**
     * Constant name, the same whatever server the connection reaches.
     */
    public String getDatabaseProductName() throws SQLException {
        trace("getDatabaseProductName called");
        return "Tamino";
    }
    
    /**
     * Constant string, not read from the server or from tc; the numeric getDatabaseMajorVersion
     * and getDatabaseMinorVersion below are kept separately, so changing one does not change the
     * others.
     */
    public String getDatabaseProductVersion() throws SQLException {
        trace("getDatabaseProductVersion called");
        return "12";
    }
    
    /**
     * Delegates to the connection, so the driver name lives in TConnection, not here.
     */
    public String getDriverName() throws SQLException {
        trace("getDriverName called");
        return tc.getDriverName();
    }
    
    /**
     * Constant string; the numeric pair from getDriverMajorVersion and getDriverMinorVersion (1
     * and 0) is kept separately, so a version change has to be made in all three.
     */
    public String getDriverVersion() throws SQLException {
        trace ("getDriverVersion called");
        return "1";
    }
    
    /**
     * Declares no checked exception, as the interface requires for this method and
     * getDriverMinorVersion.
     */
    public int getDriverMajorVersion() {
        trace("getDriverMajorVersion called");
        return 1;
    }
    
    public int getDriverMinorVersion() {
        trace ("getDriverMinorVersion called");
        return 0;
    }
    
    /**
     * Both local-file queries answer false.
     */
    public boolean usesLocalFiles() throws SQLException {
        trace("usesLocalFiles called");
        return false;
    }
    
    public boolean usesLocalFilePerTable() throws SQLException {
        trace("usesLocalFilePerTable called");
        return false;
    }
    
    /**
     * All eight identifier-case queries answer false, all six "stores" variants included, so a
     * client gets no case rule at all for plain or quoted identifiers.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        trace("supportsMixedCaseIdentifiers called");
        return false;
    }
    
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        trace("storesUpperCaseIdentifiers called");
        return false;
    }
    
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        trace("storesLowerCaseIdentifiers called");
        return false;
    }
    
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        trace("storesMixedCaseIdentifiers called");
        return false;
    }
    
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        trace("supportsMixedCaseQuotedIdentifiers called");
        return false;
    }
    
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        trace("storesUpperCaseQuotedIdentifiers called");
        return false;
    }
    
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        trace("storesLowerCaseQuotedIdentifiers called");
        return false;
    }
    
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        trace("storesMixedCaseQuotedIdentifiers called");
        return false;
    }
    
    /**
     * Returns null, so a client that concatenates this value into SQL text must test for null
     * first, or Java string concatenation inserts the four letters "null".
     */
    public String getIdentifierQuoteString() throws SQLException {
        trace("getIdentifierQuoteString called");
        return null;
    }
    
    /**
     * This and the four function-list getters after it return null rather than a comma-separated
     * string; splitting the result without a null check throws a NullPointerException.
     */
    public String getSQLKeywords() throws SQLException {
        trace("getSQLKeywords called");
        return null;
    }
    
    public String getNumericFunctions() throws SQLException {
        trace("getNumericFunctions called");        
        return null;
    }
    
    public String getStringFunctions() throws SQLException {
        trace("getStringFunctions called");
        return null;
    }
    
    public String getSystemFunctions() throws SQLException {
        trace("getSystemFunctions called");
        return null;
    }
    
    public String getTimeDateFunctions() throws SQLException {
        trace("getTimeDateFunctions called");
        return null;
    }
    
    /**
     * With a null escape string a caller has no way to escape '_' or '%' in the pattern arguments
     * of the lookup methods below, which ignore those arguments anyway.
     */
    public String getSearchStringEscape() throws SQLException {
        trace("getSearchStringEscape called");
        return null;
    }
    
    public String getExtraNameCharacters() throws SQLException {
        trace("getExtraNameCharacters called");
        return null;
    }
    
    /**
     * Both ALTER TABLE column queries answer false.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        trace("supportsAlterTableWithAddColumn called");
        return false;
    }
    
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        trace("supportsAlterTableWithDropColumn called");
        return false;
    }
    
    public boolean supportsColumnAliasing() throws SQLException {
        trace("supportsColumnAliasing called");
        return false;
    }
    
    /**
     * False here says concatenating a null with a non-null value does not give null; like the
     * other flags it is a constant, not a probe of the server.
     */
    public boolean nullPlusNonNullIsNull() throws SQLException {
        trace("nullPlusNonNullIsNull called");
        return false;
    }
    
    /**
     * Both convert overloads answer false.
     */
    public boolean supportsConvert() throws SQLException {
        trace("supportsConvert called");
        return false;
    }
    
    /**
     * fromType and toType are ignored, so no java.sql.Types pair is reported as convertible; the
     * trace text matches the no-argument overload, so trace output cannot tell the two apart.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        trace("supportsConvert called");
        return false;
    }
    
    /**
     * Both correlation-name queries answer false.
     */
    public boolean supportsTableCorrelationNames() throws SQLException {
        trace("supportsTableCorrelationNames called");
        return false;
    }
    
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        trace("supportsDifferentTableCorrelationNames called");
        return false;
    }
    
    /**
     * Both ORDER BY queries answer false.
     */
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        trace("supportsExpressionsInOrderBy called");
        return false;
    }
    
    public boolean supportsOrderByUnrelated() throws SQLException {
        trace("supportsOrderByUnrelated called");
        return false;
    }
    
    /**
     * All three GROUP BY queries answer false.
     */
    public boolean supportsGroupBy() throws SQLException {
        trace("supportsGroupBy called");
        return false;
    }
    
    public boolean supportsGroupByUnrelated() throws SQLException {
        trace("supportsGroupByUnrelated called");        
        return false;
    }
    
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        trace("supportsGroupByBeyondSelect called");
        return false;
    }
    
    /**
     * False matches getSearchStringEscape returning null: no LIKE escape is offered either way.
     */
    public boolean supportsLikeEscapeClause() throws SQLException {
        trace("supportsLikeEscapeClause called");   
        return false;
    }
    
    /**
     * Multiple result sets and multiple transactions are both reported unsupported.
     */
    public boolean supportsMultipleResultSets() throws SQLException {
        trace("supportsMultipleResultSets called");
        return false;
    }
    
    public boolean supportsMultipleTransactions() throws SQLException {
        trace("supportsMultipleTransactions called");
        return false;
    }
    
    /**
     * False tells clients that NOT NULL columns cannot be declared.
     */
    public boolean supportsNonNullableColumns() throws SQLException {
        trace("supportsNonNullableColumns called");
        return false;
    }
    
    /**
     * None of the three grammar levels here, nor the three ANSI92 levels that follow, is claimed.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        trace("supportsMinimumSQLGrammar called");
        return false;
    }
    
    public boolean supportsCoreSQLGrammar() throws SQLException {
        trace("supportsCoreSQLGrammar called");
        return false;
    }
    
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        trace("supportsExtendedSQLGrammar called");        
        return false;
    }
    
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        trace("supportsANSI92EntryLevelSQL called");
        return false;
    }
    
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        trace("supportsANSI92IntermediateSQL called");
        return false;
        
    }
    
    public boolean supportsANSI92FullSQL() throws SQLException {
        trace("supportsANSI92FullSQL called");
        return false;
    }
    
    /**
     * Integrity enhancement and all three outer-join queries below answer false.
     */
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        trace("supportsIntegrityEnhancementFacility called");
        return false;
    }
    
    public boolean supportsOuterJoins() throws SQLException {
        trace("supportsOuterJoins called");
        return false;
    }
    
    public boolean supportsFullOuterJoins() throws SQLException {
        trace("supportsFullOuterJoins called");
        return false;
    }
    
    public boolean supportsLimitedOuterJoins() throws SQLException {
        trace("supportsLimitedOuterJoins called");
        return false;
        
    }
    
    /**
     * The three term getters return null, so a tool labelling schemas, procedures or catalogs gets
     * no word to show.
     */
    public String getSchemaTerm() throws SQLException {    
        trace("getSchemaTerm called");
        return null;
    }
    
    public String getProcedureTerm() throws SQLException {        
        trace("getProcedureTerm called");
        return null;
    }
    
    public String getCatalogTerm() throws SQLException {        
        trace("getCatalogTerm called");
        return null;
    }
    
    /**
     * With getCatalogSeparator returning null, this false gives no usable placement; qualified
     * names should not be built from these two values.
     */
    public boolean isCatalogAtStart() throws SQLException {        
        trace("isCatalogAtStart called");
        return false;
    }
    
    public String getCatalogSeparator() throws SQLException {
        trace("getCatalogSeparator called");
        return null;
    }
    
    /**
     * All five schema-usage queries answer false, and so do the five catalog-usage queries that
     * follow.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        trace("supportsSchemasInDataManipulation called");
        return false;
    }
    
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        trace("supportsSchemasInProcedureCalls called");
        return false;
    }
    
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        trace("supportsSchemasInTableDefinitions called");
        return false;
    }
    
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        trace("supportsSchemasInIndexDefinitions called");
        return false;
    }
    
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        trace("supportsSchemasInPrivilegeDefinitions called");
        return false;
    }
    
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        trace("supportsCatalogsInDataManipulation called");
        return false;
    }
    
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        trace("supportsCatalogsInProcedureCalls called");
        return false;
    }
    
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        trace("supportsCatalogsInTableDefinitions called");
        return false;
    }
    
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        trace("supportsCatalogsInIndexDefinitions called");
        return false;
    }
    
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        trace("supportsCatalogsInPrivilegeDefinitions called");
        return false;
    }
    
    /**
     * Positioned DELETE, positioned UPDATE and SELECT FOR UPDATE are all reported unsupported.
     */
    public boolean supportsPositionedDelete() throws SQLException {
        trace("supportsPositionedDelete called");
        return false;
    }
    
    public boolean supportsPositionedUpdate() throws SQLException {
        trace("supportsPositionedUpdate called");
        return false;
    }
    
    public boolean supportsSelectForUpdate() throws SQLException {
        trace("supportsSelectForUpdate called");
        return false;
    }
    
    /**
     * False here, with allProceduresAreCallable also false, tells clients not to issue procedure
     * calls.
     */
    public boolean supportsStoredProcedures() throws SQLException {
        trace("supportsStoredProcedures called");
        return false;
    }
    
    /**
     * All four subquery placements and correlated subqueries below answer false.
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        trace("supportsSubqueriesInComparisons called");
        return false;
    }
    
    public boolean supportsSubqueriesInExists() throws SQLException {
        trace("supportsSubqueriesInExists called");
        return false;
    }
    
    public boolean supportsSubqueriesInIns() throws SQLException {
        trace("supportsSubqueriesInIns called");
        return false;
    }
    
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        trace("supportsSubqueriesInQuantifieds called");
        return false;
    }
    
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        trace("supportsCorrelatedSubqueries called");
        return false;
    }
    
    /**
     * Both UNION forms answer false.
     */
    public boolean supportsUnion() throws SQLException {
        trace("supportsUnion called");
        return false;
    }
    
    public boolean supportsUnionAll() throws SQLException {
        trace("supportsUnionAll called");
        return false;
    }
    
    /**
     * All four cursor and statement queries across commit or rollback answer false, so clients
     * should expect open cursors and statements to end at either.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        trace("supportsOpenCursorsAcrossCommit called");
        return false;
    }
    
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException{
        trace("supportsOpenCursorsAcrossRollback called");
        return false;
    }
    
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException{
        trace("supportsOpenStatementsAcrossCommit called");
        return false;
    }
    
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException{
        trace("supportsOpenStatementsAcrossRollback called");
        return false;
    }
    
    /**
     * In the DatabaseMetaData contract a 0 from a getMax method means no limit or an unknown
     * limit, so every limit from here to getMaxUserNameLength reads as unlimited, not as "none
     * allowed".
     */
    public int getMaxBinaryLiteralLength() throws SQLException{
        trace("getMaxBinaryLiteralLength called");
        return 0;
    }
    
    public int getMaxCharLiteralLength() throws SQLException{
        trace("getMaxCharLiteralLength called");
        return 0;
    }
    
    public int getMaxColumnNameLength() throws SQLException {
        trace("getMaxColumnNameLength called");
        return 0;
    }
    public int getMaxColumnsInGroupBy() throws SQLException{
        trace("getMaxColumnsInGroupBy called");
        return 0;
    }
    public int getMaxColumnsInIndex() throws SQLException{
        trace("getMaxColumnsInIndex called");
        return 0;
    }
    public int getMaxColumnsInOrderBy() throws SQLException{
        trace("getMaxColumnsInOrderBy called");
        return 0;
    }
    public int getMaxColumnsInSelect() throws SQLException{
        trace("getMaxColumnsInSelect called");
        return 0;
    }
    public int getMaxColumnsInTable() throws SQLException{
        trace("getMaxColumnsInTable called");
        return 0;
    }
    /**
     * A pool sized from this value gets 0, which by the same rule means no stated cap.
     */
    public int getMaxConnections() throws SQLException{
        trace("getMaxConnections called");
        return 0;
    }
    public int getMaxCursorNameLength() throws SQLException{
        trace("getMaxCursorNameLength called");
        return 0;
    }
    public int getMaxIndexLength() throws SQLException{
        trace("getMaxIndexLength called");
        return 0;
    }
    public int getMaxSchemaNameLength() throws SQLException{
        trace("getMaxSchemaNameLength called");
        return 0;
    }
    public int getMaxProcedureNameLength() throws SQLException{
        trace("getMaxProcedureNameLength called");
        return 0;
    }
    public int getMaxCatalogNameLength() throws SQLException{
        trace("getMaxCatalogNameLength called");
        return 0;
    }
    /**
     * Row size limit 0 means none is stated; the BLOB flag below answers false.
     */
    public int getMaxRowSize() throws SQLException{
        trace("getMaxRowSize called");
        return 0;
    }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        trace("doesMaxRowSizeIncludeBlobs called");
        return false;
    }
    public int getMaxStatementLength() throws SQLException{
        trace("getMaxStatementLength called");
        return 0;
    }
    /**
     * 0 again: no stated cap on open statements.
     */
    public int getMaxStatements() throws SQLException{
        trace("getMaxStatements called");
        return 0;
    }
    public int getMaxTableNameLength() throws SQLException{
        trace("getMaxTableNameLength called");
        return 0;
    }
    public int getMaxTablesInSelect() throws SQLException{
        trace("getMaxTablesInSelect called");
        return 0;
    }
    public int getMaxUserNameLength() throws SQLException{
        trace("getMaxUserNameLength called");
        return 0;
    }
    /**
     * Returns whatever tc.getTransactionIsolation gives at the time of the call, so it reflects
     * the connection's state rather than a fixed default.
     */
    public int getDefaultTransactionIsolation() throws SQLException{
        trace("getDefaultTransactionIsolation called");
        return tc.getTransactionIsolation();
    }
    /**
     * Answers false without consulting tc, as do all transaction queries down to
     * dataDefinitionIgnoredInTransactions.
     */
    public boolean supportsTransactions() throws SQLException{
        trace("supportsTransactions called");
        return false;
    }
    
    /**
     * level is ignored, so no Connection.TRANSACTION_ constant is reported as supported.
     */
    public boolean supportsTransactionIsolationLevel(int level)
    throws SQLException {
        trace("supportsTransactionIsolationLevel called");
        return false;
    }
    public boolean supportsDataDefinitionAndDataManipulationTransactions()
    throws SQLException {
        trace("supportsDataDefinitionAndDataManipulationTransactions called");
        return false;
    }
    public boolean supportsDataManipulationTransactionsOnly()
    throws SQLException {
        trace("supportsDataManipulationTransactionsOnly called");
        return false;
    }
    public boolean dataDefinitionCausesTransactionCommit()
    throws SQLException {
        trace("dataDefinitionCausesTransactionCommit called");
        return false;
    }
    public boolean dataDefinitionIgnoredInTransactions()
    throws SQLException {
        trace("dataDefinitionIgnoredInTransactions called");
        return false;
    }
    
    /**
     * This and every ResultSet lookup below ignore their catalog, schema and name arguments and
     * return null instead of an empty ResultSet; callers that call next() on the result must check
     * for null first or get a NullPointerException.
     */
    public ResultSet getProcedures(String catalog,
    String schemaPattern,
    String procedureNamePattern)
    throws SQLException {
        trace("getProcedures called");
        return null;
    }
    
    public ResultSet getProcedureColumns(String catalog,
    String schemaPattern,
    String procedureNamePattern,
    String columnNamePattern)
    throws SQLException {
        trace("getProcedureColumns called");
        return null;
    }
    
    /**
     * A schema browser asking for tables receives null, not zero rows, whatever the types filter;
     * a null types array is accepted because it is never read.
     */
    public ResultSet getTables(String catalog, String schemaPattern,
    String tableNamePattern, String[] types)
    throws SQLException {
        trace("getTables called");
        return null;
    }
    
    /**
     * Null, not a one-column ResultSet of schema names.
     */
    public ResultSet getSchemas() throws SQLException {
        trace("getSchemas called");
        return null;
    }
    
    /**
     * Null for catalogs, and null for table types below.
     */
    public ResultSet getCatalogs() throws SQLException {
        trace("getCatalogs called");
        return null;
    }
    
    public ResultSet getTableTypes() throws SQLException {
        trace("getTableTypes called");
        return null;
    }
    
    /**
     * No column information is ever returned, whatever the patterns.
     */
    public ResultSet getColumns(String catalog,
    String schemaPattern,
    String tableNamePattern,
    String columnNamePattern)
    throws SQLException {
        trace("getColumns called");
        return null;
    }
    
    /**
     * Both privilege lookups return null.
     */
    public ResultSet getColumnPrivileges(String catalog,
    String schema, String table,
    String columnNamePattern)
    
    throws SQLException {
        trace("getColumnPrivileges called");
        return null;
    }
    
    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
    String tableNamePattern)
    
    throws SQLException {
        trace("getTablePrivileges called");
        return null;
    }
    
    /**
     * scope and nullable are ignored along with the names.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema,
    String table, int scope,
    boolean nullable)
    throws SQLException {
        trace("getBestRowIdentifier called");
        return null;
    }
    
    public ResultSet getVersionColumns(String catalog, String schema,
    String table)
    throws SQLException {
        trace("getVersionColumns called");
        return null;
    }
    
    /**
     * All three key lookups return null, so no primary or foreign key relationship can be
     * discovered through this class.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
    throws SQLException {
        trace("getPrimaryKeys called");
        return null;
    }
    
    public ResultSet getImportedKeys(String catalog, String schema, String table)
    throws SQLException {
        trace("getImportedKeys called");
        return null;
    }
    
    public ResultSet getExportedKeys(String catalog, String schema, String table)
    throws SQLException {
        trace("getExportedKeys called");
        return null;
    }
    
    /**
     * All six parent and foreign arguments are ignored.
     */
    public ResultSet getCrossReference(String parentCatalog,
    String parentSchema, String parentTable,
    String foreignCatalog,
    String foreignSchema, String foreignTable)
    throws SQLException {
        trace("getCrossReference called");
        return null;
    }
    
    /**
     * No type table is returned, so clients that map java.sql.Types to database type names from
     * this call have nothing to map.
     */
    public ResultSet getTypeInfo() throws SQLException {
        trace("getTypeInfo called");
        return null;
    }
    
    /**
     * unique and approximate are ignored; the result is null either way.
     */
    public ResultSet getIndexInfo(String catalog,
    String schema, String table,
    boolean unique, boolean approximate)
    
    throws SQLException {
        trace("getIndexInfo called");
        return null;
    }
    
    /**
     * type is ignored, so even ResultSet.TYPE_FORWARD_ONLY is reported unsupported.
     */
    public boolean supportsResultSetType(int type) throws SQLException{
        trace("supportsResultSetType called");
        return false;
    }
    
    /**
     * Both arguments are ignored; no type and concurrency pair is supported.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency)
    throws SQLException {
        trace("supportsResultSetConcurrency called");
        return false;
    }
    
    /**
     * This and the eight visibility and detection queries after it ignore type and answer false.
     */
    public boolean ownUpdatesAreVisible(int type)
    throws SQLException {
        trace("ownUpdatesAreVisible called");
        return false;
    }
    
    public boolean ownDeletesAreVisible(int type)
    throws SQLException {
        trace("ownDeletesAreVisible called");
        return false;
    }
    
    public boolean ownInsertsAreVisible(int type)
    throws SQLException {
        trace("ownInsertsAreVisible called");
        return false;
    }
    
    public boolean othersUpdatesAreVisible(int type)
    throws SQLException {
        trace("othersUpdatesAreVisible called");
        return false;
    }
    
    public boolean othersDeletesAreVisible(int type)
    throws SQLException {
        trace("othersDeletesAreVisible called");
        return false;
    }
    
    public boolean othersInsertsAreVisible(int type)
    throws SQLException {
        trace("othersInsertsAreVisible called");
        return false;
    }
    
    public boolean updatesAreDetected(int type)
    throws SQLException {
        trace("updatesAreDetected called");
        return false;
    }
    
    public boolean deletesAreDetected(int type)
    throws SQLException {
        trace("deletesAreDetected called");
        return false;
    }
    
    public boolean insertsAreDetected(int type)
    throws SQLException {
        trace("insertsAreDetected called");
        return false;
    }
    
    /**
     * False tells clients to run updates one by one rather than through addBatch and executeBatch.
     */
    public boolean supportsBatchUpdates()
    throws SQLException {
        trace ("supportsBatchUpdates called");
        return false;
    }
    
    /**
     * The types array is ignored and may be null.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern,
    String typeNamePattern, int[] types)
    throws SQLException {
        trace("getUDTs called");
        return null;
    }
    
    /**
     * Returns the same TConnection given to the constructor, so anything done to the returned
     * object acts on the connection these answers describe.
     */
    public Connection getConnection() throws SQLException {
      trace("getConnection called");
      return tc;
    }
    // Members of the later JDBC versions: the smallest body the interface allows.
    
    public boolean supportsSavepoints() throws SQLException {
        // No method from here to the end calls trace, so trace output shows only calls to the
        // methods above.
        return false;
    }
    
    /**
     * Named parameters, multiple open results and generated keys are all reported unsupported.
     */
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }
    
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }
    
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }
    
    /**
     * Type and table hierarchy lookups return null, like the earlier lookups.
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return null;
    }
    
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return null;
    }
    
    /**
     * All four arguments are ignored; the result is null.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return null;
    }
    
    /**
     * holdability is ignored, so no value, CLOSE_CURSORS_AT_COMMIT included, is reported
     * supported.
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return false;
    }
    
    /**
     * Returns the java.sql.ResultSet constant for cursors closed at commit, without consulting tc.
     */
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }
    
    /**
     * Zero for major and minor alike, not derived from the string returned by
     * getDatabaseProductVersion.
     */
    public int getDatabaseMajorVersion() throws SQLException {
        return 0;
    }
    
    public int getDatabaseMinorVersion() throws SQLException {
        return 0;
    }
    
    /**
     * Reports 0.0 as the JDBC version; a client check such as getJDBCMajorVersion() >= 4 evaluates
     * 0 >= 4 and turns the feature off.
     */
    public int getJDBCMajorVersion() throws SQLException {
        return 0;
    }
    
    public int getJDBCMinorVersion() throws SQLException {
        return 0;
    }
    
    /**
     * sqlStateSQL is the interface's own constant, reachable unqualified because this class
     * implements DatabaseMetaData; it tells clients to read SQLState codes as SQL-standard ones.
     */
    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }
    
    /**
     * Locator copying and statement pooling both answer false.
     */
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }
    
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }
    
    /**
     * ROWID_UNSUPPORTED tells clients that RowId values are not available.
     */
    public java.sql.RowIdLifetime getRowIdLifetime() throws SQLException {
        return java.sql.RowIdLifetime.ROWID_UNSUPPORTED;
    }
    
    /**
     * The filtered schema lookup returns null, like the one without arguments above.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return null;
    }
    
    /**
     * Function call syntax and the auto-commit failure flag both answer false.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }
    
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }
    
    /**
     * Null, not an empty list of client info properties.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        return null;
    }
    
    /**
     * Both function lookups return null.
     */
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return null;
    }
    
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return null;
    }
    
    /**
     * Pseudo-column lookup returns null for any arguments.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return null;
    }
    
    /**
     * False for generated keys, matching supportsGetGeneratedKeys.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }
    
    /**
     * Never unwraps: it throws an SQLException whose message is the requested interface's name,
     * even for DatabaseMetaData or this class; a null iface ends in a NullPointerException from
     * getName instead.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException(iface.getName());
    }
    
    /**
     * False for every class, matching unwrap, so a caller that checks this first never reaches the
     * exception.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
    
    /**
     * Prefixes the class name and forwards to TTrace.trace; every traced method above goes through
     * here, so changing the prefix changes all their messages.
     */
    private void trace(String str) {
      TTrace.trace("TMetaData: " + str);
    }
}
