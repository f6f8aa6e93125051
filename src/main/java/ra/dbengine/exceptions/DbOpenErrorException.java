package ra.dbengine.exceptions;

/**
 * The database file could not be opened.
 */
public class DbOpenErrorException extends DbEngineProviderException {
	private static final long serialVersionUID = 1L;

	public DbOpenErrorException(String message) {
		super(message);
	}
}
