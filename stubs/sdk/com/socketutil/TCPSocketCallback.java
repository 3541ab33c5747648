// Stand-in for the TCP client library's callback; called on the connection's thread.
package com.socketutil;

public interface TCPSocketCallback {
	void tcp_connected();

	void tcp_receive(byte[] buffer);

	void tcp_disconnect();
}
