/*
 * Signals a database version mismatch, using a fixed message, as a provider exception.
 */
package ra.dbengine.exceptions;

public class DbIncorrectVersionException extends DbEngineProviderException {
	private static final long serialVersionUID = 199784015142376927L;
	
	public DbIncorrectVersionException() {
		super("Incorrect database version");
	}

}
