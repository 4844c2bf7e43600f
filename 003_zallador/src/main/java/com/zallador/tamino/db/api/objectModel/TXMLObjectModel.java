package com.zallador.tamino.db.api.objectModel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of every XML object model (DOM, JDOM, SAX, stream). A model names
 * the classes of its documents and elements, the <code>TXMLObject</code> adapter
 * class that wraps them and the input stream interpreter class that builds them
 * from a response. It also carries properties (e.g. SAX handlers) that are handed
 * to every adapter and interpreter created for it.
 * <p>
 * Models are registered with {@link #register(TXMLObjectModel)} so that
 * <code>TXMLObject.newInstance(Object)</code> finds the model of a given document
 * or element. The default model of a connection is set with the system property
 * <code>com.zallador.tamino.db.api.objectModel.DefaultObjectModel</code> (see
 * <code>TPreference</code>).
 */
public abstract class TXMLObjectModel {

    /** The registered models, in the order of registration. */
    private static List registeredModels = new ArrayList();

    private String name = null;
    private Class documentClass = null;
    private Class elementClass = null;
    private Class adapterClass = null;
    private Class inputStreamInterpreterClass = null;

    /** The properties of this model; keys and values iterate in the same order. */
    private Map properties = new LinkedHashMap();

    /**
     * Creates a model.
     *
     * @param name the name of the model
     * @param documentClass the class of the documents of this model
     * @param elementClass the class of the elements of this model
     * @param adapterClass the <code>TXMLObject</code> class wrapping them
     * @param inputStreamInterpreterClass the class interpreting responses for this model
     */
    protected TXMLObjectModel(String name, Class documentClass, Class elementClass,
            Class adapterClass, Class inputStreamInterpreterClass) {
        this.name = name;
        this.documentClass = documentClass;
        this.elementClass = elementClass;
        this.adapterClass = adapterClass;
        this.inputStreamInterpreterClass = inputStreamInterpreterClass;
    }

    /**
     * Registers the given model. A model registered earlier under the same name is replaced.
     *
     * @param model the model to register
     */
    public static synchronized void register(TXMLObjectModel model) {
        for (int i = 0; i < registeredModels.size(); i++) {
            if (((TXMLObjectModel) registeredModels.get(i)).name.equals(model.name)) {
                registeredModels.set(i, model);
                return;
            }
        }
        registeredModels.add(model);
    }

    /**
     * Returns the first registered model whose document or element class the given
     * object is an instance of.
     *
     * @param element a document or element
     * @return the model or null if no registered model fits
     */
    public static synchronized TXMLObjectModel getRegisteredModel(Object element) {
        for (Iterator iter = registeredModels.iterator(); iter.hasNext();) {
            TXMLObjectModel model = (TXMLObjectModel) iter.next();
            if ((model.elementClass != null && model.elementClass.isInstance(element))
                    || (model.documentClass != null && model.documentClass.isInstance(element))) {
                return model;
            }
        }
        return null;
    }

    /**
     * @return the <code>TXMLObject</code> class wrapping documents of this model
     */
    public Class getAdapterClass() {
        return adapterClass;
    }

    /**
     * @return the class interpreting responses for this model
     */
    public Class getInputStreamInterpreterClass() {
        return inputStreamInterpreterClass;
    }

    /**
     * Returns the constructor of the adapter class that takes the given document or element
     * as its single argument.
     *
     * @param element a document or element
     * @return the constructor
     * @throws NoSuchMethodException if the adapter class has no such constructor
     */
    public Constructor getAdapterConstructor(Object element) throws NoSuchMethodException {
        Constructor[] constructors = adapterClass.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Class[] parameterTypes = constructors[i].getParameterTypes();
            if (parameterTypes.length == 1 && parameterTypes[0].isInstance(element)) {
                return constructors[i];
            }
        }
        throw new NoSuchMethodException(adapterClass.getName() + "(" + element.getClass().getName() + ")");
    }

    /**
     * Sets a property handed to every adapter and interpreter of this model.
     *
     * @param key the key of the property
     * @param value the value of the property
     */
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * @return an iterator over the keys of the properties
     */
    public Iterator getPropertyKeyIterator() {
        return properties.keySet().iterator();
    }

    /**
     * @return an iterator over the values of the properties, in the order of their keys
     */
    public Iterator getPropertyIterator() {
        return properties.values().iterator();
    }

    public String toString() {
        return name + "[document=" + documentClass + ", element=" + elementClass
                + ", adapter=" + adapterClass + ", interpreter=" + inputStreamInterpreterClass + "]";
    }
}
