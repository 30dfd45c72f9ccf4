package ink.chat;

/**
 * Stored by MessageHandler and returned by getHandlerType to tell host handlers from client
 * handlers.
 */
public enum MessageHandlerType
{	
	/*
	 * The HOST_SIDE is the application running the server that the client 
	 * application connects to.
	 */
	HOST_SIDE,
	
	/*
	 * The CLIENT_SIDE is a client application attempting to connect to the 
	 * server.
	 */
	CLIENT_SIDE,
}
