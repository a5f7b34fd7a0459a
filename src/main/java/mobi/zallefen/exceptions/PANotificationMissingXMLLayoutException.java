/*
 * Checked exception whose message names a notification layout resource that could not be found.
 */
package mobi.zallefen.exceptions;

public class PANotificationMissingXMLLayoutException extends Exception{

	private static final long serialVersionUID = -4892126815612639040L;
	
	public PANotificationMissingXMLLayoutException(String layoutName){
		super("Did you forgot to add the layout: " + layoutName + "?");
	}

}
