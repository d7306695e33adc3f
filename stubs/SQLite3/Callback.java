package SQLite3;

/**
 * Stand-in for the encrypted SQLite wrapper's row callback type. The project passes null only,
 * so it declares no members.
 */
public interface Callback {
}
