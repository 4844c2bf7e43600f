/*
 * Keeps one process-wide map from a database TUri to its server version string. Every instance
 * method is synchronized on the singleton, so reads, writes and server lookups never interleave.
 * update stores a version and getVersion only reads the map. fetchVersion may open a connection,
 * but it returns what it fetched without storing it.
 */
package com.zallador.tamino.db.api.common;

import com.zallador.common.instrumentation.logging.Level;
import com.zallador.common.instrumentation.logging.Logger;
import com.zallador.common.instrumentation.logging.LoggerFactory;
import com.zallador.common.instrumentation.logging.LoggerUtil;
import com.zallador.tamino.db.api.accessor.TAccessorException;
import com.zallador.tamino.db.api.accessor.TSystemAccessor;
import com.zallador.tamino.db.api.connection.TConnection;
import com.zallador.tamino.db.api.connection.TConnectionFactory;
import com.zallador.tamino.db.api.connection.TServerNotAvailableException;

import java.util.HashMap;
import java.util.Map;

public class TDatabaseVersionCache {

    /**
     * Lazy creation is guarded by the class lock, so concurrent first calls receive the same
     * instance.
     */
    public synchronized static TDatabaseVersionCache getInstance() {
        if (singleton == null) {
            singleton = new TDatabaseVersionCache();
        }
        return singleton;
    }

    private TDatabaseVersionCache() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("TDatabaseVersionCache created!");
        }
        versionMap = new HashMap<>(100);
    }

    public synchronized void update(TUri databaseUri, String version) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info("TDatabaseVersionCache updated: " + databaseUri + " --> " + version);
        }
        // An empty version is logged above but dropped here, so any earlier entry for that URI
        // stays in place.
        if (TString.isEmpty(version)) return;
        versionMap.put(databaseUri, version);
    }

    public synchronized String getVersion(TUri databaseUri) {
        String version = TString.stringize(versionMap.get(databaseUri));
        if (logger.isLoggable(Level.INFO)) {
            logger.info("TDatabaseVersionCache getVersion: " + databaseUri + " --> " + version);
        }
        return version;
    }

    public synchronized String fetchVersion(TUri databaseUri) {
        String version = TString.stringize(versionMap.get(databaseUri));
        // The server is queried when nothing is cached, or on every call if the getServerVersion
        // preference is set. The result is returned but not written to versionMap.
        if (version.length() == 0 || TPreference.getInstance().getGetServerVersion()) {
            TConnection c = null;
            try {
                c = TConnectionFactory.getInstance().newConnection(databaseUri.getUri());
                TSystemAccessor sa = c.newSystemAccessor();
                version = sa.getServerVersion();
            } catch (TServerNotAvailableException snaE) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("TDatabaseVersionCache fetchVersion: " + databaseUri + " Server not available: " + snaE);
                }
            } catch (TAccessorException aE) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("TDatabaseVersionCache fetchVersion: " + databaseUri + " failed with TAccessorException: " + aE);
                }
            } finally {
                // The connection opened above is closed on every path. An exception from close is
                // logged at INFO and swallowed, so it cannot hide the fetched version.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception closeE) {
                        if (logger.isLoggable(Level.INFO)) {
                            logger.info("TDatabaseVersionCache fetchVersion: " + databaseUri + " close failed: " + closeE);
                        }
                    }
                }
            }
        }
        if (logger.isLoggable(Level.INFO)) {
            logger.info("TDatabaseVersionCache fetchVersion: " + databaseUri + " --> " + version);
        }
        return version;
    }

    public synchronized void clear() {
        versionMap.clear();
    }

    private static TDatabaseVersionCache singleton = null;

    private Map<TUri, String> versionMap = null;

    //Logging parameters
    private static final String LOG_NAME = LoggerUtil.getThisClassName();
    private static Logger logger = LoggerFactory.getLogger(LOG_NAME,"$Revision: 1.3 $");

}
