/*
 * Splits one line of the server's type list into the name as given and its short name.
 */
package test;

import java.util.ArrayList;

/*
 * A type of the NF server's list: one fully qualified name, such as "nfdemo.Greeter".
 */
public class NetType {
	
	public String shortName;
	public String fullyQualifiedName;
	
	/**
	 * The short name is what follows the last dot, or the whole line when it has none.
	 */
	public NetType(String line){
		fullyQualifiedName = line;
		ArrayList<String> parts = F.explode(line, ".");
		// With "nfdemo.Greeter", explode gives ["nfdemo", "Greeter"], and the last part,
		// "Greeter", is kept.
		shortName = parts.get(parts.size()-1);
	}
}
