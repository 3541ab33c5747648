// Stand-in for the TCP client library: a socket client that reads on the thread running it and writes on its own.
package com.socketutil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.util.Log;

public class TCPSocketConnect implements Runnable {
	private static final String TAG = "TCPSocketConnect";
	public volatile boolean isConnect = false;
	public String ConnectName = "";
	private TCPSocketCallback callback;
	private String host;
	private int port;
	private volatile Socket socket;
	private volatile boolean closed;
	private ExecutorService writer = Executors.newSingleThreadExecutor();

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void setAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void run() {
		try {
			socket = new Socket(host, port);
			if (closed) {
				socket.close();
				return;
			}
			isConnect = true;
			callback.tcp_connected();
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				callback.tcp_receive(Arrays.copyOf(buf, n));
			}
		} catch (Exception e) {
			Log.w(TAG, host + ":" + port + " " + e);
		}
		isConnect = false;
		if (!closed) {
			callback.tcp_disconnect();
		}
	}

	public void write(final byte[] data) {
		writer.execute(new Runnable() {
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					out.write(data);
					out.flush();
				} catch (Exception e) {
					Log.w(TAG, "write: " + e);
				}
			}
		});
	}

	public void disconnect() {
		closed = true;
		isConnect = false;
		writer.shutdown();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "disconnect: " + e);
		}
	}
}
