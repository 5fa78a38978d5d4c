/*
 * Mutable pair of public strings for a user and a secret, with no logic.
 */
package obnonia.qlmobile.data2;

public class Credentials {
	public String user;
	public String secret;

}
