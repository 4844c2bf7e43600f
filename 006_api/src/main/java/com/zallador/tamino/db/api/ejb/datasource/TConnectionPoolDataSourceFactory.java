package com.zallador.tamino.db.api.ejb.datasource;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**  
JNDI object factory that creates a <i>TConnPoolDataSource</i> from a <i>Reference</i> whose class name is
<i>TConnPoolDataSource</i>, taking the database name from the reference's "databaseName" address.
*/
public class TConnectionPoolDataSourceFactory implements ObjectFactory {
    /* Default constructor for the DataSourceFactory class.  */    
	public TConnectionPoolDataSourceFactory() {
    }

  /* Creates the data source for a reference bound in the naming directory; returns null for other references. */
public Object getObjectInstance(Object object, Name name, Context context, Hashtable hashtable) throws Exception {
    // object must be a Reference, or a ClassCastException is thrown. Other class names give null,
    // so JNDI can try other factories.
    Reference ref = (Reference)object;
	if (ref.getClassName().equals("com.zallador.tamino.db.api.ejb.datasource.TConnPoolDataSource")) {
		TConnPoolDataSource fac = new TConnPoolDataSource();
		// The reference must carry a "databaseName" address whose content is a String. Without it,
		// ref.get returns null and this line throws.
		fac.setDatabaseName((String)ref.get("databaseName").getContent());
		fac.setProperties(hashtable);
		fac.setContext(context);
		return fac;
    } else {
		return null;
    }
}  

}
