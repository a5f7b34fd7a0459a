/*
 * Checked exception whose message names a view id resource expected in a notification XML layout.
 */
package mobi.zallefen.exceptions;

public class PANotificationMissingIdException extends Exception{

	private static final long serialVersionUID = -3601207858929620728L;
	
	public PANotificationMissingIdException(String resourceName){
		super("Did you removed object id: " + resourceName + " from the xml layout?" );
	}

}
