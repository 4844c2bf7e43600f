/*
 * Turns condition strings of the form attribute, operator, value, optionally wrapped as "not
 * (...)", into XQuery fragments. It also assembles nested for/where/return queries from a tree of
 * grid cells. The parsing helpers strip the "not (" wrapper through getExpressionString, find the
 * operator with getExpression, and split around it with regular expressions. buildXQueryString
 * uses searchDepthOfTree to pick the deepest filled branch of each grid. It emits one for clause
 * per level, adds a where clause from each non-empty text cell, and ends with an <item>
 * constructor listing the selected fields.
 */
package jp.go.norvonia.Ankou;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

public class QueryCompiler {
	public static String getExpressionString(String original_string){
		String result = original_string;
		// For "not (@a = 1)" this drops the five-character prefix and the last character, giving
		// "@a = 1"; it assumes exactly that prefix and a closing parenthesis.
		if(checkNotString(result).equals("not")){
			// "not (~~~~)"の外側を取る
			result = result.substring("not (".length(),
					result.length() - 1);
		}
		return result;
	}
	
	public static String checkNotString(String original_string){
		String result = original_string;
		String not_string = "not";
		
		// Strings shorter than "not" give "", which callers comparing with "not" treat as not
		// negated.
		if(result.length()<not_string.length()) return "";
		if(result.substring(0,not_string.length()).equals(not_string)){
			return not_string;
		}else{
			return "yes";
		}
	}
	/**属性を表現する部分だけを取り出します。
	 * @param orgconjunction - 全体の式
	 * @return - 属性を表現する部分だけ
	 */
	public static String getAttributeName(String orgconjunction){
		String expressionpart = "";
		String attrExp = "";
		String expression = getExpressionString(orgconjunction);
		expressionpart = getExpression(expression);
		// The pattern needs a space before the operator and is greedy; for "@(name) = x" it
		// matches "@(name) =", and the substring cuts the "@" and " =" to leave "(name)".
		Pattern p2 = Pattern.compile("@.* "+expressionpart);
	    Matcher m2 = p2.matcher(orgconjunction);
	    if(m2.find()){
	    	attrExp = m2.group(0);
	    	attrExp = attrExp.substring(1,
	    			attrExp.length()-expressionpart.length()-1);
	    }
		return attrExp;
	}
	public static String getValue(String orgconjunction){
		String expression = getExpressionString(orgconjunction);
		String expressionpart = "";
		String value = "";
		expressionpart = getExpression(expression);
		// For "@(name) = x" this matches "= x", and skipping the operator plus one space yields
		// "x"; the value runs to the end of the string.
		Pattern p2 = Pattern.compile(expressionpart+" .*");
	    Matcher m2 = p2.matcher(expression);
	    if(m2.find()){
	    	value = m2.group(0);
	    	value = value.substring(expressionpart.length()+1);
	    }
		return value;
	}
	public static String getInsideBrace(String orgconjunction){
		Pattern p2;
		Matcher m2;
		String insidebrace = "";
		String expression = getExpressionString(orgconjunction);
		// The greedy match spans from the first "(" to the last ")", so "(name)" becomes "name".
		p2 = Pattern.compile("\\(.*\\)");
	    m2 = p2.matcher(expression);
	    if(m2.find()){
	    	insidebrace = m2.group(0);
	    	insidebrace = insidebrace.substring(1,
	    			insidebrace.length()-1);
	    }
		return insidebrace;
	}
	/** return xquery expression string
	 *
	 * @param orgconjunction condition expression
	 * @param selname prefix put before the attribute
	 */
	public static String getEngExpression(String orgconjunction,String selname){
		if(selname==null) selname = "";
		String result_string = "";
		String attrName = getAttributeName(orgconjunction);
		String expressionpart = getExpression(orgconjunction);
		String valuepart = getValue(orgconjunction);
		// Worked case: "not (@(price) >= 10)" with selname "$b/" gives attribute "(price)",
		// operator ">=", value "10", and the result "not ($b/@price >= 10)".
		String insideBrace = getInsideBrace(attrName);
		if(checkNotString(orgconjunction).equals("not")){
			result_string = "not ("+selname+"@"+insideBrace+" "+expressionpart+" "+valuepart+")";
		}else{
			result_string = selname+"@"+insideBrace+" "+expressionpart+" "+valuepart;
		}
		return result_string;
	}
	/** return expression of xquery
	 * Ex: >,<,=,...
	 *
	 * @param orgconjunction condition expression
	 */
	public static String getExpression(String orgconjunction){
		String expressionpart = "";
		String jugString = getExpressionString(orgconjunction);
		// Two-character operators are tested before the single characters they contain, so "a >=
		// 1" yields ">=" rather than "=" or ">"; if none occurs the loop ends and "" is returned.
		String[] expressions = {"!=",">=","<=","=",">","<"};
		for(int i=0;i < expressions.length ;i++){
			if(jugString.indexOf(expressions[i]) != -1){
				return expressions[i];
			}else{
				if(i<expressions.length){
					continue;
				}else{
					return "";
				}

			}
		}
		return expressionpart;
	}
	/** Build and return XQuery input string.
	 *
	 * @param root - root of treeview
	 * @param jtext - grid of text elements
	 * @param selectTexts - grid of select elements
	 * @param hierarchy - path the first for clause starts from
	 * @param incrementNum - depth to start from
	 * @param yieldString - string put at the head of each item
	 */
	public static String buildXQueryString(DefaultMutableTreeNode root,
			UIElement[][] jtext, UISelect[][] selectTexts, String hierarchy, int incrementNum,
			String yieldString){
		String resultString = "";

		// Both grids are searched from the first child of root, and each node's user object gives
		// the grid cell as "x,y".
		VectorV v = searchDepthOfTree((DefaultMutableTreeNode)root.getChildAt(0),jtext);
		VectorV vs= searchDepthOfTree((DefaultMutableTreeNode)root.getChildAt(0),selectTexts);

		int pathDepth = Math.max(v.size(),vs.size());
		// Branches deeper than seven levels produce an empty query.
		if(pathDepth>7) return resultString;

		for(int i=incrementNum;i<pathDepth;i++){
			String elementString;

			// Element names come from whichever grid gave the longer branch; on a tie the select
			// grid is used.
			if(v.size()>vs.size()){
				elementString = ((UIElement)v.get(i)).elementString;
			}else{
				elementString = ((UISelect)vs.get(i)).elementString;
			}
			resultString += "for $"+elementString
			+" in "+hierarchy+"/"+elementString+"\n";

			// A where clause is added only when the text branch reaches this level and its cell
			// text is non-empty, with "$name/" passed as the path prefix.
			if(i<v.size() && !v.get(i).toString().equals("")){
				resultString += "where "+((UIElement)v.get(i))
				.toXQueryString("$"+elementString+"/")+"\n";
			}
			resultString += "return\n";
			// Each later for clause iterates under the previous level's variable, e.g. "for $a in
			// /doc/a" followed by "for $b in $a/b".
			hierarchy = "$"+elementString;
		}

		resultString += "<item>\n"+yieldString;
		// Adds one tagged output line per select cell, from incrementNum to the end of the select
		// branch.
		for(int s=incrementNum;s<vs.size();s++){
			resultString += ((UISelect)vs.get(s)).buildStringFromList(
					"\t<"+((UISelect)vs.get(s)).elementString+">"+" {"+"$"+
					((UISelect)vs.get(s)).elementString+"/"
					, "} </"+((UISelect)vs.get(s)).elementString+">"
					,"", 1 );
		}
		resultString += "</item>";
		return resultString;
	}
	/** return elements along the deepest branch below root that has filled-in entries.
	 *
	 * @param root - root of current tree
	 * @param jtext - grid of UI elements
	 */
	private static VectorV searchDepthOfTree(DefaultMutableTreeNode root, Object[][] jtext ){
	    VectorV v = new VectorV();
	    int[] cellnum = SchemeLoader.
	    	getElementPlace((String)root.getUserObject());
	    // Assumes the user object is an "x,y" string; a malformed one maps to cell (0,0).
	    String tmp = jtext[cellnum[0]][cellnum[1]].toString();

	    if(!root.isLeaf()){
		    for (int i= 0;i < root.getChildCount();i++){
		        DefaultMutableTreeNode cchild = (DefaultMutableTreeNode) root.getChildAt(i);
		        if (cchild != null){
		            VectorV tmpvector = searchDepthOfTree(cchild , jtext);
		            // Only a strictly longer branch replaces the current one, so among children of
		            // equal depth the first wins.
		            if(v.size()<tmpvector.size()){
		            	v = tmpvector;
		            }
		        }
		    }
	    }
	    // A node is kept if its own cell is non-empty or any descendant was kept. The result
	    // therefore runs from this node down to the deepest non-empty cell, and empty cells in
	    // between are kept.
	    if(v.size()!=0 || !(tmp.equals(""))  ){
        	v.add(0,jtext[cellnum[0]][cellnum[1]]);
	    }

	    return v;
	  }
}
