package ink.chat;

/**
 * toString() of these names is used as the wire prefix, so renaming a constant changes the message
 * format.
 */
public enum MessageType
{
	// Connection message: ask for connection
	CONNECT,

	// ACK Connection message: accept connection
	CONNECT_ACK,

	// ACK Connection message: connection denied
	CONNECT_QUIT,

	// Conection message : add friend
	CONNECT_JOIN,

	// Conection message : add to participant list
	JOIN,

	// Conection message : remove from participant list
	QUIT,

	// Ink message
	INK, 
	
	// Ink initialization message
	INK_INIT
}
