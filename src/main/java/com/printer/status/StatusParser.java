/*
 * Parses the byte stream a printer sends back into separate buffers, keeping the read state in
 * fields so that a frame may be split across calls to parseData. Subclasses supply the link
 * through the abstract connect, processBytes, disconnect and sendResponse methods. parseData sorts
 * each chunk into general data, four-byte automatic status blocks, real-time status replies and
 * 'S' binary blocks, and answers each finished block section with an ACK through sendResponse.
 * checkRealtimeRequest must see an outgoing command before its reply is parsed, since it arms the
 * parser to recognise the real-time status byte.
 */
package com.printer.status;

import android.util.Log;

import com.printer.status.PrinterConstants.ControlCode;
import com.printer.status.PrinterConstants.ReadState;
import com.printer.status.PrinterConstants.ResultCode;
import com.printer.status.PrinterConstants.StatusSource;
import com.printer.status.PrinterConstants.SubState;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

//用于获取解析打印机状态数据
public abstract class StatusParser {
	
	protected Transport transport;
	
	/**
	 * statusInfo.source records which kind of data parseData handled last.
	 */
	protected StatusInfo statusInfo;
	protected StatusCallback callback;
	protected ResultCode resultCode;
	abstract boolean isConnected();
   
   /**
    * Set to DEVICESTATUS by checkRealtimeRequest; while it is set, a byte matching the real-time
    * pattern is taken as the reply.
    */
   private StatusSource source;
   private byte lastHeader;
   private Boolean realtimeStatusReady;
   private Boolean pendingFlag;
   private ReadState readState;
   private SubState subState;
   /**
    * Position within the current frame, restarted at 1 by each byte read in SINGLE state.
    */
   private long byteCount;
   /**
    * Payload bytes still to read in the current block section, taken from the two length bytes of
    * an 'S' 0x20 header.
    */
   private int expectedLength;
   private byte subCode;
   private byte secondByte;
   private byte lastByte;
   /**
    * Bytes that belong to no frame, collected under bufferLock.
    */
   private Vector<Byte> dataBuffer;
   /**
    * Automatic status block being assembled, written under asbLock; it is complete at four bytes.
    */
   private Vector<Byte> asbBuffer;
   /**
    * These two hold the file-info and size-info payloads of an 'S' 0x20 transfer and are cleared
    * when a new one starts.
    */
   private Vector<Byte> fileInfoBuffer;
   private Vector<Byte> imageBuffer;
   private ReentrantLock bufferLock;
   private ReentrantLock asbLock;
	
	StatusParser(Transport transport)
	{
		this.statusInfo = new StatusInfo();
		this.callback = null;
		this.resultCode = ResultCode.SUCCESS;
		this.transport = transport;
		
		// Initial capacity 1024, growing by 1024 each time it fills; asbBuffer never holds more
		// than four bytes.
		dataBuffer = new Vector<Byte>(1024 , 1024);
		asbBuffer = new Vector<Byte>(10);
		fileInfoBuffer = new Vector<Byte>(1024 , 1024);
		imageBuffer = new Vector<Byte>(1024 , 1024);
		bufferLock = new ReentrantLock();
		asbLock = new ReentrantLock();
		
		this.source = StatusSource.GENERAL;
		this.lastHeader = 0;
		this.realtimeStatusReady = false;
		this.pendingFlag = false;
		this.readState = ReadState.RSTATE_SINGLE;
		this.subState = SubState.RSUBSTATE_INITSTATE;
		byteCount = 0;
		expectedLength = 0;
		subCode = 0;
		secondByte = 0;
	}
	
	abstract ResultCode connect();
	
	abstract ResultCode processBytes(Vector<Byte> data);

	abstract ResultCode disconnect();
	
	///设置打印机状态的回调函数
	public ResultCode setCallback(StatusCallback callback)
	{
		// A null callback is rejected with INVALID_CALLBACK_OBJECT and leaves any earlier callback
		// in place.
		ResultCode tempCode = ResultCode.SUCCESS;
		if(callback != null){
			this.callback = callback;
		}else{
			tempCode = ResultCode.INVALID_CALLBACK_OBJECT;
		}
		return tempCode;
	}
	
	public ResultCode getResultCode()
	{
		return this.resultCode;
	}

	protected void onStatusSourceChanged(StatusSource newSource)
	{
		
	}

	
	 /**
	  * Works through data in place, removing the bytes it handles until the vector is empty; an
	  * empty vector returns FAILED at once without touching any state.
	  */
	 protected ResultCode parseData(Vector<Byte> data) {
		
		Boolean statusChangeReady = false;
		byte ack = ControlCode.ACK.value();
		// The one-byte ACK reply sent after each finished block section.
		Vector<Byte> response = new Vector<Byte>(1);
		response.add(new Byte(ack));

		if (data.size() != 0) {
			int dwBytesRemain = data.size();

			while (data.size() > 0)
			{
				switch (readState) {
				case RSTATE_SINGLE:

					// Masking with 0x93 keeps bits 7, 4, 1 and 0: 0x16 gives 0x12, a real-time
					// reply while a DLE EOT request is pending, and 0x14 gives 0x10, the first
					// byte of an automatic status block.
					lastByte = data.get(0);

					// real-time status response
					if (source == StatusSource.DEVICESTATUS && (lastByte & 0x93) == 0x12) {
						lastHeader = lastByte;
						// Resetting source means only the first matching byte after the request is
						// taken as its reply; later ones fall through to the general buffer.
						source = StatusSource.GENERAL;
						statusInfo.source = StatusSource.DEVICESTATUS;

					// automatic status back
					} else if ((lastByte & 0x93) == 0x10) {
						asbLock.lock();
						try {
							asbBuffer.clear();
							asbBuffer.add(data.get(0));
						} finally {
							asbLock.unlock();
						}
						readState = ReadState.RSTATE_ASB;
					} else if (lastByte == 0x53)  // 'S': start of a binary block
					{
						// Reset so that a block whose sub-code is not 0x20, and which therefore
						// carries no length, copies nothing.
						expectedLength = 0;
						readState = ReadState.RSTATE_BLOCK_BINARY;
					} else {
						bufferLock.lock();
						try {
							dataBuffer.add(data.get(0));
						} finally {
							bufferLock.unlock();
						}
						readState = ReadState.RSTATE_SINGLE;
						statusInfo.source = StatusSource.GENERAL;
					}
					data.remove(0);
					byteCount = 1;
					break;
				case RSTATE_ASB:
					// The header byte is already in asbBuffer, so j is at most 3; with two bytes
					// left in the chunk both are taken and the state stays ASB until the last byte
					// arrives in a later call.
					int j = Math.min(4 - asbBuffer.size(),data.size());
					asbLock.lock();
					try {
						asbBuffer.addAll(data.subList(0, j));
					} finally {
						asbLock.unlock();
					}
					data.subList(0, j).clear();
					if (asbBuffer.size() == 4) {
						readState = ReadState.RSTATE_SINGLE;
						statusInfo.source = StatusSource.ASB;
					}
					break;
				case RSTATE_BLOCK_HEXADECIMAL:
					switch (lastByte) {
					case 0x37:
						if (byteCount == 1) {
							subCode = data.get(0);
							data.remove(0);

							byteCount++;

							if (subCode == 0x74 || subCode == 0x2A) // Should be 't' or '*'
								break;

							bufferLock.lock();
							try {
								dataBuffer.add(new Byte(lastByte));
								dataBuffer.add(new Byte(subCode));
							} finally {
								bufferLock.unlock();
							}

							int dwBytesTransferred = 0;
							dwBytesRemain = data.size();
							while (dwBytesRemain > 0
									&& data.get(dwBytesTransferred) != 0) {
								dwBytesTransferred++;
								dwBytesRemain--;
							}
							
							bufferLock.lock();
							try {
								dataBuffer.addAll(data.subList(0, dwBytesTransferred));
							} finally {
								bufferLock.unlock();
							}

							if (dwBytesTransferred < data.size() && data.get(dwBytesTransferred) == 0) 
								readState = ReadState.RSTATE_SINGLE;

							data.subList(0, dwBytesTransferred).clear();
							byteCount += dwBytesTransferred;
						}
						else if (byteCount > 2) {
							switch (subState) {
							case RSUBSTATE_J9100IMAGEDATA:
								continue;

							case RSUBSTATE_FILEINFO: {

								statusInfo.source = StatusSource.NOTHING;

								boolean finished = false;
								int fileInfoSize = 0;

								dwBytesRemain = data.size();
								while (dwBytesRemain > 0
										&& data.get(fileInfoSize) != 0) {
									fileInfoSize++;
									dwBytesRemain--;
								}

								if (fileInfoSize < data.size() && data.get(fileInfoSize) == 0) {
									fileInfoSize++;
									dwBytesRemain--;
									finished = true;
								}

								fileInfoBuffer.addAll(data.subList(0,fileInfoSize));
								data.subList(0,fileInfoSize).clear();
								byteCount += fileInfoSize;

								if (finished) {
									subState = SubState.RSUBSTATE_SIZEINFO;
									readState = ReadState.RSTATE_SINGLE;
									sendResponse(response);
									break;
								} else {
									continue;
								}
							}

							case RSUBSTATE_SIZEINFO: {
								statusInfo.source = StatusSource.NOTHING;

								boolean finished = false;
								int sizeInfoSize = 0;

								dwBytesRemain = data.size();
								while (dwBytesRemain > 0
										&& data.get(sizeInfoSize) != 0) {
									sizeInfoSize++;
									dwBytesRemain--;
								}

								if (sizeInfoSize < data.size() && data.get(sizeInfoSize) == 0) {
									sizeInfoSize++;
									dwBytesRemain--;
									finished = true;
								}

								imageBuffer.addAll(data.subList(0, sizeInfoSize));
								data.subList(0, sizeInfoSize).clear();
								byteCount += sizeInfoSize;

								if (finished) {
									subState = SubState.RSUBSTATE_IMAGEDATA;
									readState = ReadState.RSTATE_SINGLE;
									sendResponse(response);
								} else {
									continue;
								}
							}

							default:
								break;
							}
						}
						break;

					default:
						break;
					}

					statusInfo.source = StatusSource.GENERAL;
					int fileInfoSize = 0;
					dwBytesRemain = data.size();
					while (dwBytesRemain > 0
							&& data.get(fileInfoSize) != 0) {
						fileInfoSize++;
						dwBytesRemain--;
					}
					if (fileInfoSize < data.size() && data.get(fileInfoSize) == 0) {
						readState = ReadState.RSTATE_SINGLE;
					}

					bufferLock.lock();
					try {
						dataBuffer.addAll(data.subList(0, fileInfoSize));
					} finally {
						bufferLock.unlock();
					}
					data.subList(0, fileInfoSize).clear();
					byteCount += fileInfoSize;

					break;

				case RSTATE_BLOCK_BINARY: //S
					// byteCount is 1 just after the 'S' header, so this byte is the sub-code.
					if (byteCount == 1) {
						subCode = data.elementAt(0);
						data.remove(0);
						byteCount++;

						// Sub-code 0x20 starts a new transfer: earlier payloads are dropped and
						// the next section is read as file info.
						if (subCode == 0x20) {
							fileInfoBuffer.clear();
							imageBuffer.clear();
							subState= SubState.RSUBSTATE_FILEINFO; 
						}
						break;
					} else {
						boolean needResponse = false;
						
						if (subCode == 0x20) 
						{

							// For sub-code 0x20, bytes 2 to 4 form a header, one byte per pass, so
							// it may be split across calls: one byte kept in secondByte, then the
							// payload length, low byte first. Example: 0x10 then 0x02 give 0x10 +
							// 2 * 256 = 528.
							if (byteCount == 2) {
								secondByte = data.elementAt(0);
								data.remove(0);
								byteCount++;
								break;
							} else if (byteCount == 3) 
							{
								// length, low byte
								expectedLength = data.elementAt(0) & 0xFF;
								
								data.remove(0);
								byteCount++;
								break;
							} else if (byteCount == 4) {
								// length, high byte
								expectedLength += (data.elementAt(0) & 0xFF) * 256;
								data.remove(0);
								byteCount++;
								break;
							}
						}

						switch (subState) {
						case RSUBSTATE_FILEINFO: {
							statusInfo.source = StatusSource.NOTHING;

							// Copies only what remains of the announced length, so bytes after the
							// section stay in data and are read in SINGLE state.
							int copySize = Math.min(data.size(),(int) expectedLength);

							fileInfoBuffer.addAll(data.subList(0, copySize));
							data.subList(0, copySize).clear();

							expectedLength -= copySize;
							byteCount += copySize;

							// On completion parsing returns to SINGLE and an ACK is sent below.
							if (expectedLength == 0) {
								subState = SubState.RSUBSTATE_SIZEINFO;
								readState = ReadState.RSTATE_SINGLE;
								needResponse = true;
							}
							break;
						}
						case RSUBSTATE_SIZEINFO: {
							statusInfo.source = StatusSource.NOTHING;

							int copySize = Math.min(data.size(),(int) expectedLength);

							imageBuffer.addAll(data.subList(0, copySize));
							data.subList(0, copySize).clear();

							expectedLength -= copySize;
							byteCount += copySize;

							// On completion this case falls through to default, which sets SINGLE
							// again; otherwise it waits for the rest of the section in a later
							// call.
							if (expectedLength == 0) {
								subState = SubState.RSUBSTATE_SIZEINFO;
								readState = ReadState.RSTATE_SINGLE;
								needResponse = true;
							} else {
								break;
							}
						}
						default: {
							// Any other sub-state ends the block and hands the remaining bytes
							// back to SINGLE parsing.
							readState = ReadState.RSTATE_SINGLE;
							break;
						}
						}

						if (needResponse) {
							sendResponse(response);
						}

						break;
					}

				default: {
						break;
					}
				}

			}

		} else {
			return ResultCode.FAILED;
		}
		
		// Only the source left by the last byte handled is reported: a real-time reply followed by
		// general bytes in the same chunk ends as GENERAL and does not set realtimeStatusReady.
		switch(statusInfo.source)
		{
		case GENERAL:
			Log.d("Port", "GENERAL data ready");
			break;
			
		case DEVICESTATUS:
			Log.d("Port", "m_RealtimeStatusReady=true");
			realtimeStatusReady = true;
			break;
			
		case ASB:
			Log.d("Port", "ASB data ready");
			break;
		}
		
		return ResultCode.SUCCESS;
	}
	 
   /**
    * Implemented by subclasses to write the reply; parseData calls it with the one-byte ACK and
    * ignores the returned code.
    */
   protected abstract ResultCode sendResponse(Vector<Byte> response);

	// clears the ready flag and, for a DLE EOT request, expects a real-time status reply
	protected void checkRealtimeRequest(Vector<Byte> data) {
		// Cleared first so that realtimeStatusReady becomes true again only after parseData meets
		// the matching reply.
		realtimeStatusReady = false;
		// More than two bytes are needed, as in DLE EOT n; outgoing data that does not begin with
		// DLE EOT leaves source unchanged.
		if (data.size() > 2 && data.get(0).byteValue() == ControlCode.DLE.value()
				&& data.get(1).byteValue() == ControlCode.EOT.value()) {
			this.source = StatusSource.DEVICESTATUS;
		}
	}
	
}
