package SQLite3;

/**
 * Stand-in for the encrypted SQLite wrapper's checked exception (no registry serves that library
 * for this JVM); the replacement Database below throws it for every database error.
 */
public class Exception extends java.lang.Exception {
	public Exception(String message) {
		super(message);
	}
}
