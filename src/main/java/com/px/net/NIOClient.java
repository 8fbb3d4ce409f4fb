/*
 * A console client for a line-oriented TCP server, built on a non-blocking SocketChannel and a
 * Selector. Connecting, sending and reading share one loop: once connected, a command is written,
 * then the selector waits up to one second for connect or read events and prints any UTF-8 text
 * received. The instance method run uses the configured address, port and command, and
 * runTestThread starts it on a new thread. main instead connects to a fixed local port and sends
 * each line typed on standard input. A quit command closes the connection and ends the whole
 * process.
 */
package com.px.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class NIOClient 
{

	/**
	 * These defaults are used by run until the setters change them; main does not use them.
	 */
	private String mSvrIP = "127.0.0.1";
	private int mSvrPort = 8689;
	
	/**
	 * The default ends with CR LF. run writes this command on every pass of its loop while
	 * connected, not just once.
	 */
	private String mSendCmd = "post from nio client\r\n";
	
	
	public String getSvrIP() {
		return mSvrIP;
	}

	public void setSvrIP(String svrIP) {
		this.mSvrIP = svrIP;
	}

	public int getSvrPort() {
		return mSvrPort;
	}

	public void setSvrPort(int svrPort) {
		this.mSvrPort = svrPort;
	}

	
	public String getSendCmd() {
		return mSendCmd;
	}

	public void setSendCmd(String sendCmd) {
		this.mSendCmd = sendCmd;
	}
	
	
	/**
	 * Starts run on a new thread and returns at once; failures on that thread are only printed.
	 */
	public void runTestThread()
	{
		Thread runThread = new Thread( new ClientRunable());
		runThread.start();
	}

	public void run() throws IOException 
	{
		// /通信端口号
    	int port = this.mSvrPort;
    	
		// /// 声明一个管道和一个selector
		SocketChannel channel = SocketChannel.open();
		// ///设置管道为非阻塞模式
		channel.configureBlocking(false);
		SocketAddress target = new InetSocketAddress(this.mSvrIP, port);
		// In non-blocking mode, connect may return before the connection is made; completion is
		// then reported as an OP_CONNECT event.
		channel.connect(target);
		// ///创建一个selector
		Selector selector = Selector.open();
		channel.register(selector, SelectionKey.OP_CONNECT);
		
		// The channel and selector are closed however run ends: quit, the server closing the
		// connection, or an IOException such as an unreachable server.
		try
		{
			while (true) 
			{
				// 检查自己的连接
				if (channel.isConnected()) 
				{
					// The same command is written every time the loop passes with the channel
					// connected; quit is sent to the server first and then ends the process
					// through System.exit.
					String command = this.mSendCmd;
					channel.write(Charset.forName("UTF-8").encode(command));
					if (command == null || "quit".equalsIgnoreCase(command.trim())) {
						channel.close();
						selector.close();
						System.out.println("Client quit !");
						System.exit(0);
					}
				}

				// Waits at most 1000 ms, so the loop, and with it the next send, runs about once a
				// second even when no event arrives.
				int nKeys = selector.select(1000);
				if (nKeys > 0) {
					// 遍历事件selector
					for (SelectionKey key : selector.selectedKeys()) {
						// Read interest replaces connect interest, and then finishConnect
						// completes the handshake, after which isConnected is true and sending
						// begins; a refused connection throws here and ends run.
						if (key.isConnectable()) {
							SocketChannel sc = (SocketChannel) key.channel();
							sc.configureBlocking(false);
							sc.register(selector, SelectionKey.OP_READ);
							sc.finishConnect();
						} else if (key.isReadable()) {
							// Each read event gets a fresh 1024-byte buffer; the inner loop stops
							// when read returns 0 (no bytes waiting, or the buffer is full) or -1
							// at end of stream.
							ByteBuffer buffer = ByteBuffer.allocate(1024);
							SocketChannel sc = (SocketChannel) key.channel();
							int readBytes = 0;
							int ret = 0;
							try {
								while ((ret = sc.read(buffer)) > 0) {
									readBytes += ret;
								}
							} finally {
								// Flipping in finally makes the bytes already read ready for
								// decoding, even if read threw.
								buffer.flip();
							}
							if (readBytes > 0) {
								// Prints what this event delivered, up to 1024 bytes; more data
								// stays in the socket and raises another read event.
								System.out.println(Charset.forName("UTF-8").decode(buffer).toString());
								buffer = null;
							}

							if (buffer != null) {
								buffer.clear();
							}
							// -1: the server closed the connection, so the client ends.
							if (ret < 0) {
								return;
							}
						}
					}

					// 处理完所有的事件后,要将事件清除
					selector.selectedKeys().clear();
				}
			}
		}
		finally
		{
			channel.close();
			selector.close();
		}
	}

	/**
	 * An interactive version of the same loop, against port 7889 on this host. Once connected, it
	 * blocks on readLine from the console on each pass, so incoming data is printed only after a
	 * line is typed.
	 */
	public static void main(String[] args) throws IOException 
	{
		//1,编写一组响应语句，实现网络连接设置，以及日志打印
		// /通信端口号
    	int port = 7889;
    	
		// /// 声明一个管道和一个selector
		SocketChannel channel = SocketChannel.open();
		// ///设置管道为非阻塞模式
		channel.configureBlocking(false);
		SocketAddress target = new InetSocketAddress("127.0.0.1", port);
		channel.connect(target);
		// ///创建一个selector
		Selector selector = Selector.open();
		channel.register(selector, SelectionKey.OP_CONNECT);

		BufferedReader bin = new BufferedReader(new InputStreamReader(System.in));//从控制台获取指令
		//发送指令，接收指令
		while (true) {
			// 检查自己的连接
			if (channel.isConnected()) {
				String command = bin.readLine();//从控制台获取指令
				// A null line means standard input has ended; nothing is written, and the check
				// that follows ends the client.
				if (command != null) {
					channel.write(Charset.forName("UTF-8").encode(command));
				}
				if (command == null || "quit".equalsIgnoreCase(command.trim())) {
					bin.close();
					channel.close();
					selector.close();
					System.out.println("Client quit !");
					System.exit(0);
				}
			}

			int nKeys = selector.select(1000);
			if (nKeys > 0) {
				// 遍历事件selector
				for (SelectionKey key : selector.selectedKeys()) {
					if (key.isConnectable()) {
						SocketChannel sc = (SocketChannel) key.channel();
						sc.configureBlocking(false);
						sc.register(selector, SelectionKey.OP_READ);
						sc.finishConnect();
					} else if (key.isReadable()) {
						ByteBuffer buffer = ByteBuffer.allocate(1024);
						SocketChannel sc = (SocketChannel) key.channel();
						int readBytes = 0;
						int ret = 0;
						try {
							while ((ret = sc.read(buffer)) > 0) {
								readBytes += ret;
							}
						} finally {
							buffer.flip();
						}
						if (readBytes > 0) {
							System.out.println(Charset.forName("UTF-8").decode(buffer).toString());
							buffer = null;
						}

						if (buffer != null) {
							buffer.clear();
						}
						// -1: the server closed the connection, so the client ends.
						if (ret < 0) {
							bin.close();
							channel.close();
							selector.close();
							System.out.println("Client quit !");
							System.exit(0);
						}
					}
				}

				// 处理完所有的事件后,要将事件清除
				selector.selectedKeys().clear();
			}
		}
	}

	/**
	 * Runs this client, with its server address, port and command. An exception thrown from run
	 * ends the thread, and its stack trace is printed.
	 */
	class ClientRunable implements Runnable{

		@Override
		public void run() {

			try {
				NIOClient.this.run();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	}
}
