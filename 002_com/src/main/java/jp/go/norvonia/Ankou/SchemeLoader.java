/*
 * Reads a whitespace-separated scheme file into three parallel static lists keyed by tree name.
 * Each line gives a tree name, an English element word and a Japanese display text, and the lines
 * for one tree collect in file order. Because the lists are static, constructing a new loader
 * replaces the data seen by every instance and by the static getElementPlace. Lookups find the
 * tree's index in treeNames and use it on the matching English and Japanese lists. The "Root" tree
 * maps English names to display text, and for the "XML" tree the third column is read as an "x,y"
 * grid position.
 */
package jp.go.norvonia.Ankou;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

public class SchemeLoader {
	/** 階層表示のルートにあたる木の名前の一覧を保持する
	 */
	static Vector treeNames = null;
	/** 木の名前に対応する、文字表示に使われる日本語の一覧を保持
	 */
	static Vector treeHolderJ = null;
	/** 木の名前に対応する、XMLデータに定義されている英単語の一覧を保持
	 */
	static Vector treeHolderE = null;

	public SchemeLoader(BufferedReader br) throws IOException{
		treeNames = new Vector();
		treeHolderJ = new Vector();
		treeHolderE = new Vector();
		String line = "";
		while((line = br.readLine())!=null){
			String[] split_array = null;
			int index = 0;
			// Runs of spaces or tabs separate the columns. Lines with fewer than three columns are
			// skipped, and columns beyond the third are ignored.
			split_array = Pattern.compile("[ \t]+").split(line);
			if(split_array.length < 3) continue;
			int treenameindex = 0;
			String string_rnode = split_array[treenameindex];
			index = 0;
			// A new name is appended together with two empty lists, so all three vectors keep the
			// same indices.
			if((index = treeNames.indexOf(string_rnode)) == -1){
				treeNames.addElement(split_array[treenameindex]);
				treeHolderJ.addElement(new Vector());
				treeHolderE.addElement(new Vector());
				index = treeNames.indexOf(string_rnode);
			}
			int engvalindex = 1;
			int japvalindex = 2;
			((Vector)treeHolderE.get(index)).addElement(split_array[engvalindex]);
			((Vector)treeHolderJ.get(index)).addElement(split_array[japvalindex]);
		}
		// The reader passed in is closed here.
		br.close();
	}
	/** Call as "getJapaneseTextVector("root").
	 * 木の名前を与えると、その木が持つ表示名を返す。
	 */
	public Vector getJapaneseTextVector(String rootNode){
		int index = 0;
		// An unknown tree name returns null rather than an empty list.
		if((index= treeNames.indexOf(rootNode)) == -1) return null;
		return (Vector)treeHolderJ.get(index);
	}
	/** 木の名前を与えると、その木が持つ英単語の一覧を返す。
	 */
	public Vector getEnglishTextVector(String rootNode){
		int index = 0;
		if((index = treeNames.indexOf(rootNode)) == -1)	return null;

		return (Vector)treeHolderE.get(index);
	}
	/** 英単語を与えて、"Root" の木に定義された日本語を返す。
	 */
	public String getJapaneseTreeName(String englishName){
		int index = 0;
		// Returns "" if either the Root tree or the English word is absent.
		if((index= treeNames.indexOf("Root")) == -1) return "";
		int index2 = 0;
		if((index2 = ((Vector)treeHolderE.get(index)).indexOf(englishName)) == -1) return "";
		return (String)((Vector)treeHolderJ.get(index)).get(index2);
	}
	/** XMLの根城要素を保持したノードを表現した木の子要素すべての数を返す。
	 */
	public int getNumberOfElements(){
		int index = 0;
		// A result of -1 separates a missing XML tree from an empty one.
		if((index = treeNames.indexOf("XML")) == -1) return -1;

		return ((Vector)treeHolderE.get(index)).size();
	}
	/** 木を構成する要素の番号から英単語nameを取得する
	 */
	public String getElementName(int n){
		int index = 0;
		if((index = treeNames.indexOf("XML")) == -1) return "";
		// n must lie within the XML tree's list, or Vector.get throws
		// ArrayIndexOutOfBoundsException.
		return (String)((Vector)treeHolderE.get(index)).get(n);
	}
    /** 木を構成する要素共通の定義をされている文字列を、数値(x,y)に変換する。
     *  String(x,y)を想定。
     *  詠み込む文字列は、"x,y"というものとする
     * @param a_elementPlace - 数値(x,y)を示している文字列
     */
	public static int[] getElementPlace(String a_elementPlace){
    	int[] a = new int[2];
    	a[0] = 0; a[1] = 0;
    	String[] split_array = null;
    	// "3,5" gives {3,5}, while "3" or "a,5" gives {0,0}. Repeated commas count as one
    	// separator and any fields after the second are ignored.
    	split_array = Pattern.compile(",+").split(a_elementPlace);
    	if(split_array.length < 2) return a;
    	int a_id = 0, b_id = 0;
    	try {
			a_id = Integer.parseInt(split_array[0]);
			b_id = Integer.parseInt(split_array[1]);
		} catch (NumberFormatException e) {
			return a;
		}

    	a[0] = a_id;
    	a[1] = b_id;
    	return a;
    }
    /** 木を構成する要素共通の定義をされている文字列を、数値(x,y)に変換する。
     * @param a_elementNum - XMLの持つ要素に当たる英単語のインデックス(int)
     */
    public int[] getElementPlace(int a_elementNum){
    	int[] a = new int[2];
    	int index = 0;
    	// A missing XML tree yields {0,0}.
    	if((index = treeNames.indexOf("XML")) == -1) return a;
    	return getElementPlace((String)((Vector)treeHolderJ.get(index)).get(a_elementNum));
    }
};
