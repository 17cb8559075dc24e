/*
 * Wraps a non-blocking TCP socket in a packet connection that moves through the idle, connecting,
 * connected and error states. Socket callbacks arrive through mTcpSockListener and are routed to
 * handleConnect, handleSend and handleRecv. Outgoing packets are queued and written one at a time,
 * and each completed send starts the next. Incoming data is read as a fixed-length header, checked
 * against the connection key, then read as a body and decoded through IdcPacketFactory. Each
 * decoded packet goes to the ordinary listeners and then to the supreme listener. Any failure
 * moves the connection to error and notifies the same listeners in the same order.
 */
package com.yunos.tv.lib.ali_tvidclib.conn;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacketFactory;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacketHeader;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockPublic;
import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;

public class IdcConnection {

	private IIdcOnConnect mOnConnectListener;
	/**
	 * Gets every packet and error after the ordinary listeners, and must be cleared before
	 * closeObj, which asserts that it is null.
	 */
	private IIdcConnectionListener mSupremeConnListener;
	private IdcConnectionStat mConnStat = IdcConnectionStat.idle;
	/**
	 * Being a set, it cannot hold the same listener twice, and callback order follows the set's
	 * own iteration.
	 */
	private HashSet<IIdcConnectionListener> mConnListeners = new HashSet<>();
	// -130324 表示尚未分配key
	private int mConnKey = -130324;
	// 发送队列：从头部加入，从尾部取出发送
	private LinkedList<BaseIdcPacket> mSendList = new LinkedList<>();
	/**
	 * Holds idle between packets, recvHeader while a header read is pending and recvBody while a
	 * body read is pending.
	 */
	private RecvStat mRecvStat = RecvStat.idle;
	/**
	 * Reused for every packet: processRecvHeader decodes into it and processRecvBody later reads
	 * the packet ID from it.
	 */
	private IdcPacketHeader mRecvedHeader = new IdcPacketHeader();
	private AsynSockPublic.ITcpSockListener mTcpSockListener = new AsynSockPublic.ITcpSockListener() {
		@Override
		public void onConnect(AsynTcpSock sock, boolean bOpSucc) {
			IdcConnection.this.handleConnect(bOpSucc);
		}

		@Override
		public void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf) {
			IdcConnection.this.handleSend(bOpSucc, sendBuf);
		}

		@Override
		public void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf) {
			IdcConnection.this.handleRecv(bOpSucc, recvBuf);
		}
	};
	/**
	 * Nulled by closeObj, and handleRecv checks it to see whether a listener closed the connection
	 * inside its callback.
	 */
	private AsynTcpSock mSock;

	private String tag() {
		return LogEx.tag(this);
	}

	/**
	 * 构造方法，使用已连接成功的tcp套接字，并创建连接实例。<br/>
	 * 通常供服务器端使用，服务器端accept成功后，使用收到的套接字创建IdcConnection对象。
	 * 
	 * @param sock : accept成功后收到的套接字
	 */
	public IdcConnection(AsynTcpSock sock) {
		AssertEx.logic(sock != null);
		mSock = sock;
		mSock.setAcceptedSocketListener(mTcpSockListener);
		// Starting in connected means connect can never be used on this object, because connect
		// asserts the idle state.
		mConnStat = IdcConnectionStat.connected;
	}

	/**
	 * 构造方法，创建一个连接对象。<br/>
	 * 通常供客户端使用，在即将发起对服务器端连接调用connect方法之前，先创建连接对象。
	 * 
	 * @throws IOException : 创建非阻塞套接字失败
	 */
	public IdcConnection() throws IOException {
		mSock = new AsynTcpSock(mTcpSockListener);
		mConnStat = IdcConnectionStat.idle;
	}

	public void closeObj() {
		if (!mConnListeners.isEmpty()) {
			for (IIdcConnectionListener listener : mConnListeners) {
				LogEx.e(tag(), "remain listener: " + listener);
			}
			AssertEx.logic("mConnListeners not empty", false);
		}

		AssertEx.logic(mSupremeConnListener == null);
		
		AssertEx.logic(mSock != null);
		// After this, handleRecv sees a null socket and stops re-arming the header read.
		mSock.closeObj();
		mSock = null;
	}

	/** 返回连接状态 */
	public IdcConnectionStat getConnectionStatus() {
		return mConnStat;
	}

	/**
	 * 连接远程地址，程序需要注意： <li>该方法必须在连接处于idle状态时才能被调用。 <li>该方法调用后异步操作已启动，程序需要等待回调通知结果。
	 * 
	 * @param addr : 远程地址，非空
	 * @param listener : 连接结果通知，非空
	 */
	public void connect(SocketAddress addr, IIdcOnConnect listener) {
		AssertEx.logic(addr != null);
		AssertEx.logic(listener != null);
		// Only an idle object with an empty connect-listener slot may connect, so each object
		// makes at most one connect attempt.
		AssertEx.logic(IdcConnectionStat.idle == mConnStat);
		AssertEx.logic(mOnConnectListener == null);

		mOnConnectListener = listener;

		// 发起connect调用时，设置10的超时
		mSock.setTimeout(10);

		mSock.connect(addr);
		mConnStat = IdcConnectionStat.connecting;
	}

	/**
	 * 异步操作回调，内部使用。
	 * 
	 * @param bOpSucc : boolean, 连接成功返回true，失败返回false
	 */
	private void handleConnect(boolean bOpSucc) {
		AssertEx.logic(IdcConnectionStat.connecting == mConnStat);

		// On success the timeout is raised from 10 to 40. On failure only mOnConnectListener hears
		// of it, because notifyConnErr is not called here.
		if (bOpSucc) {
			mConnStat = IdcConnectionStat.connected;
			// connect返回成功后，设置40的超时
			mSock.setTimeout(40);
		} else {
			mConnStat = IdcConnectionStat.error;
		}

		mOnConnectListener.onConnect(this, bOpSucc);
	}

	/** 注册连接事件监听接口实例 */
	public void registerConnectionListener(IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		boolean bRet = mConnListeners.add(listener);
		AssertEx.logic(bRet);
	}

	/**
	 * 取消连接事件监听接口实例。<br/>
	 * 
	 * @param listener : 监听者
	 * @return 成功取消注册返回true，失败返回false。
	 */
	public boolean unregisterConnectionListenerIf(
			IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		return mConnListeners.remove(listener);
	}

	/**
	 * 设置连接的最高优先级监听者。<br/>
	 * 最高优先级监听者在所有普通连接监听者收到回调后，再收到对应的回调。<br/>
	 * 另外，如果接收包的过程中出错，除了普通的连接监听者会收到对应错误，最高优先级监听者也会收到同样的错误(这点和普通监听者很不一样)。
	 * 
	 * @param listener : 监听接口的实例。
	 */
	public void setSupremeConnectionListener(IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		AssertEx.logic(mSupremeConnListener == null);
		mSupremeConnListener = listener;
	}

	/** 清除设置的最高优先级监听者 */
	public void clearSupremeConnectionListenerIf() {
		mSupremeConnListener = null;
	}

	/** 开始接收包。<br/>包解析成功后，会回调onRecvPacket方法。<br/>错误发生会回调onError方法 */
	public void startRecvPacket() {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		// Call this once after the connection is up. After that, handleRecv re-arms the header
		// read itself, and a second call would fail the idle assertion in recvPacketHeader.
		recvPacketHeader();
	}

	/**
	 * 给连接分配key。<br/>
	 * 使用key时，如果在某条连接上收到其他key值的包，会进行错误处理(出错后，连接将不可用)。<br/>
	 * 注意，一旦使用key，便不能手动清除，因此需要慎重。
	 * 
	 * @param key : 分配的key值。不能为-130324
	 */
	public void assignConnectionKey(int key) {
		// A key can be set only once. From then on, processRecvHeader rejects headers with any
		// other key, and sendPacket stamps this key on every new packet.
		AssertEx.logic(key != -130324);
		AssertEx.logic(-130324 == mConnKey);
		LogEx.i(tag(), "assigned key: " + key);
		mConnKey = key;
	}

	/** 获取内部使用的tcp套接字。<br/>API封装者可能需要使用该套接字进一步封装 */
	public AsynTcpSock getIdcTcpSock() {
		AssertEx.logic(mSock != null);
		return mSock;
	}

	/**
	 * 主动触发连接错误
	 */
	public void triggerConnError() {
		LogEx.i(tag(), "hit");
		notifyConnErr();
	}

	/**
	 * 发包。
	 * 
	 * @param packet : 发送的包对象
	 */
	public void sendPacket(BaseIdcPacket packet) {
		AssertEx.logic(packet != null);

		// An empty queue means no send is in flight, so this call must start one. Otherwise
		// handleSend reaches the new packet once the earlier ones finish.
		boolean bIsEmpty = mSendList.isEmpty();
		packet.setKey(mConnKey);
		// Packets are added at the head and sent from the tail, giving FIFO order. For example, A
		// is queued into an empty list and sent at once. B then goes in front of A and waits until
		// handleSend removes A and calls doSend.
		mSendList.addFirst(packet);
		if (bIsEmpty) {
			doSend();
		}
	}

	// 发送队列中最早加入的包
	private void doSend() {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(!mSendList.isEmpty());

		// The oldest packet stays in the list until handleSend removes it, so the list is
		// non-empty exactly while a send is outstanding.
		BaseIdcPacket packet = mSendList.getLast();
		LogEx.v(tag(), "send packet: " + packet);
		ByteBuffer buf = packet.encode();
		((Buffer) buf).rewind();
		mSock.send(buf);
	}

	// 发送完成后，移除已发送的包；成功则继续发送队列中剩余的包，失败则通知连接错误
	private void handleSend(boolean bOpSucc, ByteBuffer sendBuf) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(!mSendList.isEmpty());

		mSendList.removeLast();
		if (bOpSucc) {
			if (!mSendList.isEmpty()) {
				doSend();
			}
		} else {
			LogEx.e(tag(), "send packet failed");
			// On failure the whole queue is discarded before the listeners are told of the error.
			mSendList.clear();
			mSendList = null;
			notifyConnErr();
		}
	}

	// 开始接收包头
	private void recvPacketHeader() {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(RecvStat.idle == mRecvStat);

		ByteBuffer headerBuf = ByteBuffer.allocate(IdcPacketHeader.HEADER_LEN);
		mSock.recv(headerBuf, true);
		mRecvStat = RecvStat.recvHeader;
	}

	// 接收到包结构体头后，更改接收状态为接收包体，
	// 如果接收到完整的包(包体为空的包)，通知监听者
	// 继续在本条TCP连接上接收包体。
	private boolean processRecvHeader(ByteBuffer buf) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);

		boolean bSucc = false;
		// The decoded value is the total packet length, header included, so anything shorter than
		// HEADER_LEN counts as a decode failure.
		int packetLen = mRecvedHeader.decodeHeader(buf);
		if (packetLen < IdcPacketHeader.HEADER_LEN) {
			LogEx.e(tag(), "decode header failed");
		} else {
			buf.rewind();

			int key = mRecvedHeader.getKey();
			int packetID = mRecvedHeader.getPacketID();
			// Before a key is assigned, only packet IDs 10000 and 10100 pass. A rejected header
			// returns false, and handleRecv then raises a connection error.
			if (-130324 == mConnKey) {
				// 未分配key时，只允许10000和10100两种包通过
				if (10000 != packetID
						&& 10100 != packetID) {
					LogEx.e(tag(),
							"unassigen key, not allow, packet id: " + packetID);
					return bSucc;
				} else {
					LogEx.i(tag(),
							"unassigen key, allow pass, packet id: "
									+ packetID);
				}
			} else {
				if (key != mConnKey) {
					LogEx.e(tag(), "invalid key " + key + ", expected is "
							+ mConnKey + ", packetID: " + packetID);
					return bSucc;
				}
			}

			// The buffer holds the whole packet: put copies the header in and moves the position
			// to HEADER_LEN, leaving the rest for the body.
			ByteBuffer packetBuf = ByteBuffer.allocate(packetLen);
			packetBuf.put(buf);

			// Set before either branch, because the header-only branch re-enters handleRecv at
			// once, and that call must route to processRecvBody.
			mRecvStat = RecvStat.recvBody;
			if (packetLen > IdcPacketHeader.HEADER_LEN) {
				mSock.recv(packetBuf, true);
			} else {
				AssertEx.logic(IdcPacketHeader.HEADER_LEN == packetLen);
				// For example, a length of HEADER_LEN plus 20 waits above for 20 more bytes. A
				// length equal to HEADER_LEN is decoded, dispatched and re-armed here, inside a
				// nested handleRecv call.
				handleRecv(true, buf);
			}

			bSucc = true;
		}

		return bSucc;
	}

	// 接收到包体后，查找对应的packet实例，如果找到则解码包，解码成功
	// 通知监听者。如果没有找到对应packet实例，则不作处理继续接收下一个包。
	private boolean processRecvBody(ByteBuffer buf) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);

		boolean bSucc = false;
		int packetID = mRecvedHeader.getPacketID();

		// Unknown IDs are dropped but still count as success, so the receive loop goes on. Only a
		// failed decode of a known ID ends the connection.
		boolean bRet = IdcPacketFactory.isRecognizedPacketID(packetID);
		if (!bRet) {
			LogEx.w(tag(), "unrecognized pakcet id " + packetID + ", discard");
			bSucc = true;
		} else {
			BaseIdcPacket packet = IdcPacketFactory.createPacket(packetID);
			if (!packet.decode(buf)) {
				LogEx.e(tag(), "decode packet failed, id: " + packetID);
			} else {
				AssertEx.logic(mRecvedHeader.getPacketID() == packet
						.getPacketID());

				// 收到完整包后，通知上层，收包重新进行
				notifyRecvPacket(packet);
				bSucc = true;
			}
		}

		if (bSucc) {
			// Reset only on success, because recvPacketHeader asserts idle. After a failure the
			// state stays recvBody and the connection goes to error.
			mRecvStat = RecvStat.idle;
		}

		return bSucc;
	}

	// 接收完成的回调，根据接收状态处理包头或包体，失败则通知连接错误
	private void handleRecv(boolean bOpSucc, ByteBuffer recvBuf) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);

		boolean bSucc = false;
		if (!bOpSucc) {
			LogEx.e(tag(), "recv failed");
		} else {
			((Buffer) recvBuf).rewind();
			if (RecvStat.recvHeader == mRecvStat) {
				boolean bRet = processRecvHeader(recvBuf);
				if (!bRet) {
					LogEx.e(tag(), "recv header failed");
				} else {
					bSucc = true;
				}
			} else if (RecvStat.recvBody == mRecvStat) {
				boolean bRet = processRecvBody(recvBuf);
				if (!bRet) {
					LogEx.e(tag(), "recv body failed");
				} else {
					// 监听者可能在回调中关闭了连接
					if (mSock != null) {
						// Starts the next header read only if no callback closed the connection.
						recvPacketHeader();
					} else {
						LogEx.w(tag(), "the connection is closed on callback");
					}
					bSucc = true;
				}
			} else {
				// A read that completes while idle trips this assertion, but no error is raised.
				AssertEx.logic(false);
				bSucc = true;
			}
		}

		if (!bSucc) {
			notifyConnErr();
		}
	}

	private void notifyRecvPacket(BaseIdcPacket packet) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(packet != null);

		LogEx.v(tag(), "receieve packet: " + packet);
		// Size is taken before the copy, and callbacks run from the array, so unregistering inside
		// onRecvPacket does not disturb the loop.
		int size = mConnListeners.size();
		if (size > 0) {
			// 复制一份，监听者可能在回调中取消注册
			Object[] listenerArr = mConnListeners.toArray();
			for (int i = 0; i < size; i++) {
				IIdcConnectionListener listener = (IIdcConnectionListener) listenerArr[i];
				listener.onRecvPacket(this, packet);
			}
		}

		if (mSupremeConnListener != null) {
			mSupremeConnListener.onRecvPacket(this, packet);
		}
	}

	private void notifyConnErr() {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);

		LogEx.i(tag(), "hit");
		// Set before any callback, so a listener that checks getConnectionStatus inside onError
		// already sees error.
		mConnStat = IdcConnectionStat.error;
		int size = mConnListeners.size();
		if (size > 0) {
			// Each listener is expected to unregister itself inside onError, and the assertion
			// after the loop checks that the set ends up empty.
			Object[] listenerArr = mConnListeners.toArray();
			for (int i = 0; i < size; i++) {
				IIdcConnectionListener listener = (IIdcConnectionListener) listenerArr[i];
				listener.onError(this);
			}
			AssertEx.logic("all connection listener should be removed when error occurred, this is not the duty of supreme listener",
					mConnListeners.isEmpty());
		}

		if (mSupremeConnListener != null) {
			LogEx.i(tag(), "notify error to supreme listener");
			mSupremeConnListener.onError(this);
		}
	}

	/**
	 * 连接状态列表
	 */
	public enum IdcConnectionStat {
		/** 空闲状态，socket对象已创建成功，但connect方法尚未调用。 */
		idle, 
		
		/** 正在连接，connect方法已调用，等待connect操作完成（成功或失败都算完成）。 */
		connecting, 
		
		/** 已连接，connect操作成功或者开始接受服务器端连接（accept成功）之后的状态，该状态下可进行收发包 */
		connected, 
		
		/**
		 * 错误状态，有连接错误时进入(如:connect失败,发包失败,收包失败等)。
		 */
		error
	}

	/**
	 * Cycles from idle to recvHeader when a header read is armed, to recvBody after a valid
	 * header, and back to idle once the body is handled.
	 */
	private enum RecvStat {
		idle,
		recvHeader, 
		recvBody 
	}

	/**
	 * 连接连接监听接口，使用连接对象注册监听实例，连接成功之后，就会收到事件通知。 如果是服务器端，可在连接accept成功后，注册监听实例
	 * ；客户端，在connect方法返回成功后，注册监听实例。
	 */
	public interface IIdcConnectionListener {
		/**
		 * 收包成功后的回调。
		 * 
		 * @param theConn : 触发了回调的IdcConnection对象。
		 * @param packet
		 *            : 收包成功后得到的BaseIdcPacket类或其子类的实例。BaseIdcPacket子类的实例对象，
		 *            都已供类型识别，请全程使用instanceof关键字来做对象类型筛查。
		 */
		public void onRecvPacket(IdcConnection theConn, BaseIdcPacket packet);

		/**
		 * 连接发生错误的回调。(收发包错误，或主动触发的连接错误)<br/>
		 * 一旦连接返回错误，那么该连接将无法继续使用，需要做重连。
		 * 
		 * @param theConn : 触发了回调的IdcConnection对象。
		 */
		public void onError(IdcConnection theConn);
	}

	/**
	 * 连接connect方法的回调接口。 通常用于非阻塞模式下的connect操作，在connect操作完成后，系统将自动调用到该接口方法上。注意：在connect方法上传递该接口实例。<br/>
	 * 如果用户希望及时接受连接上收到的包，要保证不漏掉第一个包，应该在该接口的onConnect返回代码块中启动收包动作
	 * (调用startRecvPacket方法)。
	 */
	public interface IIdcOnConnect {
		/**
		 * 非阻塞connect操作的回调接口。<br/>
		 * 连接成功时，可以通过调用IdcConnection对象的startRecvPacket方法来进行收包。<br/>
		 * <b>请注意：</b>回调自该接口方法时，连接成功则IdcConnection对象的状态为connected，失败则为error。
		 * 
		 * @param theConn
		 *            : 触发了回调的IdcConnection对象。
		 * @param bOpSucc
		 *            : 代表connect操作的最终结果，成功为true，失败为false。<br/>
		 *            <b>请注意：</b>TCP的连接有超时概念，connect操作正常返回需要数秒时间。
		 *            因此，请勿在该接口方法的实现代码块中做过多或者过久的阻塞操作。
		 */
		public void onConnect(IdcConnection theConn, boolean bOpSucc);
	}
}
