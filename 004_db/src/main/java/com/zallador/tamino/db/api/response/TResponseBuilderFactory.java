package com.zallador.tamino.db.api.response;

import com.zallador.common.instrumentation.contract.Postcondition;
import com.zallador.common.instrumentation.contract.Precondition;
import com.zallador.tamino.db.api.accessor.TAbstractAccessor;
import com.zallador.tamino.db.api.objectModel.TXMLObjectModel;

/**E*
 *
 * Factory to generate object model specific instances of the response builder. 
 *
 */
/**F*
 *
 * ResponseBuilderFabrik
 *
 */
public class TResponseBuilderFactory {

	/**
	 * Protected, so subclasses are possible while callers use getInstance.
	 */
	protected TResponseBuilderFactory() {
	}

	/**
	 * The singleton is created eagerly when the class loads, so every call returns the same
	 * non-null instance.
	 */
	public static synchronized TResponseBuilderFactory getInstance() {
		return TResponseBuilderFactory.singleton;
	} 

    /**E*
     *
     * Deliver a new response builder for the specified xmlObjectModel.
     *
     *F*/
    /**F*
     *
     * Liefert einen responseBuilder für das spezifizierte xmlObjectModel.
     *
     *F*/
	public TResponseBuilder newResponseBuilder(Object xmlObjectModel, TAbstractAccessor accessor) {
		// The parameter is typed Object, so the TXMLObjectModel requirement is checked at run time
		// before the cast.
		Precondition.check(xmlObjectModel instanceof TXMLObjectModel, "Invalid XML object model specified. Provide object model that implements TXMLObjectModel!");
		return new TResponseBuilderImpl((TXMLObjectModel)xmlObjectModel, accessor);
	}

    /**E*
     *
     * Deliver a new response builder for the specified xmlObjectModel.
     *
     *F*/
    /**F*
     *
     * Liefert einen responseBuilder für das spezifizierte xmlObjectModel.
     *
     *F*/
	public TResponseBuilder newResponseBuilder(Object xmlObjectModel) {
		Precondition.check(xmlObjectModel instanceof TXMLObjectModel, "Invalid XML object model specified. Provide object model that implements TXMLObjectModel!");
		// This builder gets no helper accessor here. The interface lets one be assigned later
		// through setHelperAccessor.
		return new TResponseBuilderImpl((TXMLObjectModel)xmlObjectModel);
	}
	
	 /////////////////
	 private static TResponseBuilderFactory singleton = new TResponseBuilderFactory();
	 
	 private static final boolean PRE_CHECK = Precondition.isEnabled(TResponseBuilderFactory.class);
	 private static final boolean POST_CHECK = Postcondition.isEnabled(TResponseBuilderFactory.class);
	 /////////////////
}
