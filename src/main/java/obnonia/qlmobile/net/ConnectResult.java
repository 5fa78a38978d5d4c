/*
 * Groups a socket channel with a status int and an address int, which default to null, 0 and -1.
 */
package obnonia.qlmobile.net;

import java.nio.channels.SocketChannel;

public class ConnectResult {
    public SocketChannel channel = null;
    public int status = 0;
    public int address = -1;
}
