package com.zallador.tamino.db.api.objectModel.dom4j;

import java.util.Stack;

import org.dom4j.Namespace;

/**
 * Stack informations about namespaces at a certain depth
 * 
 */
class TDOM4JNamespaceStack {
	/**
	 * prefixes and uris are parallel stacks. push and pop always change both, so one index refers
	 * to one namespace binding.
	 */
	private Stack prefixes = new Stack();

	private Stack uris = new Stack();

	public TDOM4JNamespaceStack() {
	}

	/**
	 * Fügt ein Namespace Objekt auf den Stack.
	 * 
	 */
	public void push(Namespace namespace) {
		prefixes.push(namespace.getPrefix());
		uris.push(namespace.getURI());
	}

	/**
	 * Liest das oberste Stackelement und entfernt es.
	 * 
	 * @return Prefix des entfernten Namespace
	 */
	public String pop() {
		// Popping an empty stack throws EmptyStackException.
		String pref = (String) prefixes.pop();
		uris.pop();
		return pref;
	}

	/**
	 * Liefert die Anzahl der gespeicherten Werte.
	 * 
	 * @return Anzahl der Stackelemente
	 */
	public int size() {
		return prefixes.size();
	}

	/**
	 * Sucht zu einem Prefix im Stack die correspondierende URI und liefert die
	 * URI zurück.
	 * 
	 * @param prefix Prefix
	 * @return URI, oder null falls der Prefix nicht im Stack liegt
	 */
	public String getURI(String prefix) {
		// Finds the most recently pushed binding, so an inner declaration hides an outer one.
		// After pushing (a, u1) then (a, u2), getURI("a") returns u2 until the next pop.
		int pos = prefixes.lastIndexOf(prefix);
		if (pos == -1)
			return null;
		return (String) uris.elementAt(pos);
	}

	public void printStack() {
		System.out.println("Stack: " + prefixes.size());
		for (int i = 0; i < prefixes.size(); i++) {
			System.out.println(prefixes.elementAt(i) + "&" + uris.elementAt(i));
		}
	}
}
