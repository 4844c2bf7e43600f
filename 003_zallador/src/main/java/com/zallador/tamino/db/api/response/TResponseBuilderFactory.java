package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

/**
 * <p>
 * A factory to get builder instances for response building.
 * At the moment a singleton instance is always returned from
 * the factory.
 *
 */
public class TResponseBuilderFactory {
	/**
	 * Constructor for a response builder factory object.
	 */
	protected TResponseBuilderFactory() {
	}
	
	/**
	 * Gets the singleton instance of a response builder factory.
	 *
	 * @return The response builder factory instance
	 */
	public static synchronized TResponseBuilderFactory getInstance() {
		// The instance is created eagerly when the class initializes, so this never returns null.
		return singleton;
	}
	
	/**
	 * Gets a new response builder instance.
	 *
	 * @param xo A pre-configured XML object model
	 * @param xa The database for later use
	 * @return The response builder to be used for value setters
	 */
	public TResponseBuilder newResponseBuilder(Object xo, TAbstractAccessor xa) {
		// A null argument also fails the instanceof test, so it cannot reach the cast.
		Precondition.check(xo instanceof TXMLObjectModel, "Invalid XML object model specified. Provide object model that implements TXMLObjectModel!");
		// The accessor is passed on as given and may be null.
		return new TResponseBuilderImpl((TXMLObjectModel)xo, xa);
	}
	
	/**
	 * Gets a new response builder instance without an accessor.
	 *
	 * @param xo The preconfigured XML object model
	 * @return The response builder implementation
	 */
	public TResponseBuilder newResponseBuilder(Object xo) {
		Precondition.check(xo instanceof TXMLObjectModel, "Invalid XML object model specified. Provide object model that implements TXMLObjectModel!");
		// Same check as above; this builder is created without any accessor.
		return new TResponseBuilderImpl((TXMLObjectModel)xo);
	}
	
	/**
	 * Eager creation replaces any need for lazy initialization in getInstance.
	 */
	private static TResponseBuilderFactory singleton = new TResponseBuilderFactory();
}
