package jp.go.norvonia.Ankou;

import java.util.Vector;

/**
 * The UI elements along one path of the document tree, from the top element down, as
 * QueryCompiler gathers them.
 */
public class VectorV extends Vector {
}
