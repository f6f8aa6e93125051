package ra.dbengine.exceptions;

/**
 * A database of the legacy engine could not be provided.
 */
public class DbEngineProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbEngineProviderException(String message) {
		super(message);
	}
}
