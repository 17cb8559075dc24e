/*
 * Turns a TCP link between two devices into keyed packets over an AsynTcpSock, either by wrapping
 * a socket that is already accepted or by dialing out with connect. Socket callbacks arrive
 * through mTcpSockListener and drive two loops: sending drains a FIFO queue one packet at a time,
 * and receiving alternates between a fixed-size header read and a body read sized from the header.
 * Decoded packets go first to the registered listeners and then to the single supreme listener.
 * Any send, receive, decode or key failure moves the connection to error and reports onError once.
 * All listeners must be removed before closeObj.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn;

import com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacketFactory;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacketHeader;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;

public class IdcConnection {

	private String tag() {
		return LogEx.tag(this);
	}

	
	/**
	 * Dialing moves idle to connecting, then to connected or error; an accepted socket starts at
	 * connected. Sending and receiving assert connected.
	 */
	public enum IdcConnectionStat {
		idle, connecting, connected, error,	
	}
	
	
	
	/**
	 * Cycle: idle, then recvHeader, then recvBody, then back to idle once a body is processed;
	 * handleRecv uses this value to choose how to read each completed buffer.
	 */
	private enum RecvStat {
		idle,
		recvHeader, // receiving header
		recvBody,   // receiving body, this state is entered only header is received and the length is larger than the length of header
	}
	
	
	/**
	 * the connection status
	 */
	private IdcConnectionStat mConnStat = IdcConnectionStat.idle;

	/**
	 * the listeners for the events of IdcConnection
	 */
	private HashSet<IIdcConnectionListener> mConnListeners = new HashSet<IIdcConnectionListener>();
	
	/**
	 * the only supreme listener of this IdcConnection object
	 */
	private IIdcConnectionListener mSupremeConnListener;
	

	/**
	 * a key assigned for identify this connection, -130324 while unassigned
	 */
	private int mConnKey = -130324;
	
	/**
	 * the queue of packet to be sent
	 */
	private LinkedList<BaseIdcPacket> mSendList = new LinkedList<BaseIdcPacket>();
	
	/**
	 * the stat indicate the type of data to be received
	 */
	private RecvStat mRecvStat = RecvStat.idle;
	
	/**
	 * the recved packet header
	 */
	private IdcPacketHeader mRecvedHeader = new IdcPacketHeader();
	
	/**
	 * the active socket for data transfer
	 */
	private AsynTcpSock mSock;
	

	/**
	 * Routes every socket completion into the handle* methods, so all state changes in this class
	 * happen on the socket's callback path.
	 */
	private AsynTcpSock.ITcpSockListener mTcpSockListener = new AsynTcpSock.ITcpSockListener() {

		@Override
		public void onConnect(AsynTcpSock sock, boolean bOpSucc) {
			handleConnect(bOpSucc);
		}

		@Override
		public void onSend(AsynTcpSock sock, boolean bOpSucc, ByteBuffer sendBuf) {
			handleSend(bOpSucc, sendBuf);
		}
		
		@Override
		public void onRecv(AsynTcpSock sock, boolean bOpSucc, ByteBuffer recvBuf) {
			handleRecv(bOpSucc, recvBuf);
		}
	};
	
	
	
	public interface IIdcOnConnect {
		void onConnect(IdcConnection conn, boolean bOpSucc);
	};
	
	/**
	 * Set once by connect and called once by handleConnect for both success and failure.
	 */
	private IIdcOnConnect mOnConnectListener;
	
	
	public interface IIdcConnectionListener {
		void onError(IdcConnection conn);
		void onRecvPacket(IdcConnection conn, BaseIdcPacket packet);
	};
	
	
	/**
	 * create an IdcConnection object from a socket that is already connected      
	 * 
	 * @param sock the socket has been connected with the peer
	 */
	public IdcConnection(AsynTcpSock sock) {
		AssertEx.logic(sock != null);

		this.mSock = sock;
		// The accepted socket's completions are redirected into this connection; no connect step
		// follows.
		this.mSock.setAcceptedSocketListener(mTcpSockListener);

		mConnStat = IdcConnectionStat.connected;
	}
	
	
	/**
	 * create an IdcConnect object for establishing a connection to a peer.   
	 * 
	 * @throws IOException occurred in {@link AsynTcpSock} creation 
	 */
	public IdcConnection() throws IOException {
		// The socket is created unconnected, so connect must be called before any send or receive.
		mSock = new AsynTcpSock(mTcpSockListener);
		
		mConnStat = IdcConnectionStat.idle;
	}
	
	
	/**
	 * Listeners must already be gone: registered ones through unregisterConnectionListenerIf, the
	 * supreme one through clearSupremeConnectionListenerIf. A null mSock afterwards is how
	 * handleRecv detects a close made inside a callback.
	 */
	public void closeObj() {
		LogEx.i(tag(), "hit");
		
		if (!mConnListeners.isEmpty()) {
			for (IIdcConnectionListener listener : mConnListeners) {
				LogEx.e(tag(), "remain listener: " + listener);
			}
			
			AssertEx.logic("mConnListeners not empty", false);
		}
		
		AssertEx.logic(mSupremeConnListener == null);
		AssertEx.logic(mSock != null);
		mSock.closeObj();
		mSock = null;
	}
	
	public IdcConnectionStat getConnectionStatus() {
		return mConnStat;
	}

	
	/**
	 * connect to the valid IP
	 * @param addr SocketAddress
	 * @param listener listner
	 */
	public void connect(SocketAddress addr, IIdcOnConnect listener) {
		AssertEx.logic(addr != null);
		AssertEx.logic(listener != null);
		// connect is usable once per object, and only on the dialing constructor's idle
		// connection.
		AssertEx.logic(IdcConnectionStat.idle == mConnStat);
		AssertEx.logic(mOnConnectListener == null);
		
		this.mOnConnectListener = listener;
		
		mSock.setTimeout(10);
		mSock.connect(addr);
		
		// handleConnect asserts connecting, so the socket's connect completion must arrive after
		// this assignment.
		mConnStat = IdcConnectionStat.connecting;
	}
	
	/**
	 * The callback of the completion of a <code>connect</code> action
	 * 
	 * @param bOpSucc true if the connect succeeded, false for other
	 */
	private void handleConnect(boolean bOpSucc) {
		AssertEx.logic(IdcConnectionStat.connecting == mConnStat);
		
		// A failed connect only sets error and calls the connect listener; notifyConnErr is not
		// called, so registered listeners receive no onError.
		if (bOpSucc) {
			mConnStat = IdcConnectionStat.connected;
			
			// replace the timeout used while connecting with the one for data transfer
			mSock.setTimeout(40);
		}
		else {
			mConnStat = IdcConnectionStat.error;
		}
		
		mOnConnectListener.onConnect(this, bOpSucc);
	}
	
	
	/**
	 * register a listener for this IdcConnection object
	 * 
	 * @param listener listener to be registered
	 */
	public void registerConnectionListener(IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		
		boolean bRet = mConnListeners.add(listener);
		// HashSet.add returns false for a listener already present, so registering the same
		// listener twice trips this assertion.
		AssertEx.logic(bRet);
	}
	
	/**
	 * unregister a listener if it really exist   
	 * 
	 * @param listener listener to be unregistered
	 * @return true if unregister succeeded，false while the listener does not exist
	 */
	public boolean unregisterConnectionListenerIf(IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		
		// No assertion on absence, so this can be called whether or not the listener was
		// registered.
		return mConnListeners.remove(listener);
	}
	
	/**
	 * Set the supreme listener, use of at most once.
	 * 
	 * Supreme listener always be notified after common listeners has been notified. 
	 * <br>
	 * User must explicitly call clearSupremeConnectionListenerIf() to clear the previous set
	 * 
	 * @param listener listener to be set
	 */
	public void setSupremeConnectionListener(IIdcConnectionListener listener) {
		AssertEx.logic(listener != null);
		LogEx.i(tag(), "hit");
		// A second set without clearSupremeConnectionListenerIf in between trips this assertion.
		AssertEx.logic(mSupremeConnListener == null);
		
		mSupremeConnListener = listener;
	}
	
	public void clearSupremeConnectionListenerIf() {
		LogEx.i(tag(), "hit");
		// Clears unconditionally; calling it with no supreme listener set does nothing.
		mSupremeConnListener = null;
	}


	/**
	 * Start to receive packets for this connection.
	 */
	public void startRecvPacket() {
		LogEx.i(tag(), "hit");
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		
		// recvPacketHeader asserts the idle receive state, so this may be called only once per
		// connection; later headers are requested from handleRecv.
		recvPacketHeader();
	}
	
	
	/**
	 * Assign the key for this connection
	 * @param key assigned key
	 */
	public void assignConnectionKey(int key) {
		AssertEx.logic(key != -130324);
		// The key can be assigned only once and can never be the unassigned sentinel.
		AssertEx.logic(-130324 == mConnKey);
		LogEx.i(tag(), "assigned key: " + key);
		mConnKey = key;
	}
	
	
	
	public AsynTcpSock getIdcTcpSock() {
		AssertEx.logic(mSock != null);
		return mSock;
	}
	
	public void triggerConnError() {
		LogEx.i(tag(), "hit");
		// notifyConnErr asserts connected, so this fails if an error was already reported or the
		// connection never connected.
		notifyConnErr();
	}
	
	
	/**
	 * Send a packet This method shall be called when there is a packet ready
	 * 
	 * @param packet the packet to be sent
	 */
	public void sendPacket(BaseIdcPacket packet) {
		
		AssertEx.logic(packet != null);
		
		boolean bIsEmpty = mSendList.isEmpty();
		// The key is stamped when the packet is queued, so a packet queued before
		// assignConnectionKey carries the sentinel value.
		packet.setKey(mConnKey);
		// Added at the head and sent from the tail, which makes the queue FIFO: queuing A then B
		// while A is in flight gives [B, A]; A goes first, and handleSend then starts B.
		mSendList.addFirst(packet);

		// When the queue was not empty, a send is already in flight, and its completion in
		// handleSend sends the next packet.
		if (bIsEmpty) {
			// on sending finished, the method handleSend will be called and
			// sends the next packet if there are still packets in the mSendList
			doSend();
		}
	}
	
	/**
	 * Send a packet, there must be one at least in the mSendList 
	 * the packet will be sent from the last position of mSendList
	 */
	private void doSend() {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(!mSendList.isEmpty());

		BaseIdcPacket packet = mSendList.getLast();
		ByteBuffer buf = packet.encode();
		// The encoded buffer is rewound so the socket sends it from position 0.
		buf.rewind();
		
		mSock.send(buf);
	}
	
	/**
	 * the <code>send</code> operation completed
	 * @param bOpSucc true if op succeeded, false for other
	 * @param sendBuf sent data by this method
	 */
	private void handleSend(boolean bOpSucc, ByteBuffer sendBuf) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(!mSendList.isEmpty());
		
		// The tail is the packet whose send just completed, so it is removed whether the send
		// succeeded or failed.
		mSendList.removeLast();
		
		if (bOpSucc) {
			if (!mSendList.isEmpty()) {
				doSend();
			}
		}
		else {
			LogEx.e(tag(), "send packet failed");
			
			// On failure every packet still queued is discarded before listeners hear of the
			// error.
			mSendList.clear();
			mSendList = null;
			
			notifyConnErr();
		}
	}
	
	
	/**
	 * 	Receive packet header
	 */
	private void recvPacketHeader() {
		
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(RecvStat.idle == mRecvStat);
		
		ByteBuffer headerBuf = ByteBuffer.allocate(IdcPacketHeader.HEADER_LEN);
		mSock.recv(headerBuf, true);
		mRecvStat = RecvStat.recvHeader;
	}
	

	/**
	 * process <code>recv</code> operation while the received data is a packet header
	 * @param buf Received ByteBuffer
	 * @return true if the header was accepted, false for other
	 */
	private boolean processRecvHeader(ByteBuffer buf) {
		
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		
		boolean bSucc = false;
		
		// decode the header, and get the expected packet length 
		int packetLen = mRecvedHeader.decodeHeader(buf);
		if (packetLen < IdcPacketHeader.HEADER_LEN) {
			LogEx.e(tag(), "decode header failed");
		}
		else {
			
			buf.rewind();
			
			// process key
			int key = mRecvedHeader.getKey();
			int packetID = mRecvedHeader.getPacketID();
			// Returning false here makes handleRecv call notifyConnErr, so a packet with a missing
			// or wrong key closes the whole connection, not just that packet.
			if (-130324 == mConnKey) {
				// without an assigned key, only packets 10000 and 10100 may pass
				if (10000 == packetID ||
					10100 == packetID) {
					LogEx.i(tag(), "unassigen key, allow pass, packet id: " + packetID);
				}
				else {
					LogEx.e(tag(), "unassigen key, not allow, packet id: " + packetID);
					return bSucc;
				}
			}
			else if (key != mConnKey) { 
				LogEx.e(tag(), "invalid key " + key + ", expected is " + mConnKey + ", packetID: " + packetID);
				return bSucc;
			}
			
			// allocate recv buffer for recv body
			ByteBuffer packetBuf = ByteBuffer.allocate(packetLen);
			packetBuf.put(buf);
			
			// Set before the body read, or before the direct handleRecv call below, because
			// handleRecv picks processRecvBody from this state.
			mRecvStat = RecvStat.recvBody;
			
			//  recv the body if there is data to be recved
			if (packetLen > IdcPacketHeader.HEADER_LEN) {	
				mSock.recv(packetBuf, true);
			}
			else {
				// if packet length is equal to header length, then there is no body to be received
				AssertEx.logic(IdcPacketHeader.HEADER_LEN == packetLen);
				// The header buffer already holds the whole packet, so the body step runs
				// immediately on this call stack: handleRecv rewinds it, processRecvBody decodes
				// it, and the next header read is issued before this method returns.
				handleRecv(true, buf);
			}
			
			bSucc = true;
		}
		
		return bSucc;
	}


	/** 
	 * process <code>recv</code> operation while the recved data is a packet <code>body</code>
	 * @param buf receive buffer
	 * @return at the precondition that the <code>buf</code> contains valid data,
	 * return false if a fatal error occurred.
	 * note that unrecognized packet will also case return true
	 */
	private boolean processRecvBody(ByteBuffer buf) {

		AssertEx.logic(IdcConnectionStat.connected == mConnStat);

		boolean bSucc = false;
		
		int packetID = mRecvedHeader.getPacketID();
		boolean bRet = IdcPacketFactory.isRecognizedPacketID(packetID);
		// An unknown packet ID is dropped without error and the receive loop continues, so a peer
		// can send newer packet types.
		if (!bRet) {
			LogEx.w(tag(), "unrecognized pakcet id " + packetID + ", discard");
			bSucc = true;
		}
		else {
			// create the packet
			BaseIdcPacket packet = IdcPacketFactory.createPacket(packetID);
			
			bRet = packet.decode(buf);
			// Unlike an unknown ID, a recognized packet that fails to decode makes handleRecv
			// report a connection error.
			if (!bRet) {
				LogEx.e(tag(), "decode packet failed, id: " + packetID);
			}
			else {
				AssertEx.logic(mRecvedHeader.getPacketID() == packet.getPacketID());
				
				// packet recved
				notifyRecvPacket(packet);
				
				bSucc = true;
			}
		}
		
		// Only a successful body resets the state to idle; on failure the state stays at recvBody
		// while the connection moves to error.
		if (bSucc) {
			mRecvStat = RecvStat.idle;
		}
		
		return bSucc;
	}
	
	/**
	 * the completion of a <code>recv</code> operation
	 * @param bOpSucc true if the operation succeeded, false for other
	 * @param recvBuf data recved by this operation
	 */    	
	private void handleRecv(boolean bOpSucc, ByteBuffer recvBuf) {

		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		
		boolean bSucc = false;
		if (!bOpSucc) {   // error occurred
			LogEx.e(tag(), "recv failed");
		}
		else {
			// Rewound so both processors read from the start of the buffer, whatever position the
			// socket left it at.
			recvBuf.rewind();
			
			if (RecvStat.recvHeader == mRecvStat) {
				boolean bRet = processRecvHeader(recvBuf);
				if (!bRet) {
					LogEx.e(tag(), "recv header failed");
				}
				else {
					// on success, mRecvStat is set to RecvStat.recvBody, go on with receiving packet body
					bSucc = true;
				}
			}
			else if (RecvStat.recvBody == mRecvStat) {
				boolean bRet = processRecvBody(recvBuf);
				if (!bRet) {
					LogEx.e(tag(), "recv body failed");
				}
				else {
					// on success, mRecvStat is set to RecvStat.idle, restart the process of pcaket receiving
					
					if (mSock != null) {
						recvPacketHeader();
					}
					else {
						//  the connection is closed in the callback
						LogEx.w(tag(), "the connection is closed on callback");
					}
					
					bSucc = true;
				}
			}
			else {
				// Unreachable state: the assertion flags it, and bSucc is set so no connection
				// error is reported on top of it.
				AssertEx.logic(false);
				bSucc = true;
			}
		}
		
		// Every failed branch above arrives here, so receive errors reach listeners only through
		// notifyConnErr.
		if (!bSucc) {
			notifyConnErr();
		}
	}

	
	private void notifyRecvPacket(BaseIdcPacket packet) {
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		AssertEx.logic(packet != null);

		LogEx.v(tag(), "receieve packet: " + packet);
		
		int size = mConnListeners.size();
		if (size > 0) {
			// The listeners are copied to an array first, so a listener can unregister itself
			// during the callback without breaking HashSet iteration. HashSet order is
			// unspecified, so these listeners have no fixed order; the supreme listener is always
			// called last.
			Object[] listenerArr = mConnListeners.toArray();
			for (int i = 0; i < size; ++i) {
				IIdcConnectionListener listener = (IIdcConnectionListener)listenerArr[i];
				listener.onRecvPacket(this, packet);
			}
		}
		
		if (mSupremeConnListener != null) {
			mSupremeConnListener.onRecvPacket(this, packet);
		}
	}
	
	/**
	 * 
	 * make sure the error notification is notified only once.
	 * for avoiding the mulpile notification of error, assert is placed in the entrance
	 */
	private void notifyConnErr() {
		// This assertion is the once-only guard: the state becomes error on the next line, so a
		// second report fails here.
		AssertEx.logic(IdcConnectionStat.connected == mConnStat);
		
		LogEx.i(tag(), "hit");
		
		mConnStat = IdcConnectionStat.error;
		
		int size = mConnListeners.size();
		if (size > 0) {
			Object[] listenerArr = mConnListeners.toArray();
			for (int i = 0; i < size; ++i) {
				IIdcConnectionListener listener = (IIdcConnectionListener)listenerArr[i];
				listener.onError(this);
			}
			// Each listener is expected to unregister itself inside onError; this is checked
			// before the supreme listener is told.
			AssertEx.logic("all connection listener should be removed when error occurred, this is not the duty of supreme listener", 
					mConnListeners.isEmpty());
		}
		
		if (mSupremeConnListener != null) {
			LogEx.i(tag(), "notify error to supreme listener");
			mSupremeConnListener.onError(this);
		}
	}
}
