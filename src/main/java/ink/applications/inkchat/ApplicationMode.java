/*
 * Lists the three modes that steer how InkChat handles incoming traces.
 */
package ink.applications.inkchat;

public enum ApplicationMode {
	FreeFlow,
	Recognition,
	Animation
}
