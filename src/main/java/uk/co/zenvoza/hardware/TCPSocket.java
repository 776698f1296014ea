/*
 * Keeps a TCP link to a command station over two sockets opened to the same address and port, and
 * runs a daemon thread that reads the up socket's input stream and routes what arrives. Callers
 * write with send, which can block while polling static flags until the listener sees the matching
 * "<REPLY ...>" text and its "<END ...>" line. With an ECOS handler set, "<EVENT ...>" text either
 * completes one of two registered event waits or goes to that handler. Otherwise, with an
 * XpressNetSocket set, raw bytes are first matched against masked expected patterns, and the rest
 * goes to that socket. Wait state lives in static fields shared by every instance and the listener
 * thread, so a wait is set up before the command that triggers it and checked after doWait or
 * doWait2 returns.
 */
package uk.co.zenvoza.hardware;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TCPSocket {
	/**
	 * Size of each fresh read buffer, so one read hands over at most this many bytes.
	 */
	public static final int MSG_MAX_SIZE = 32768;
	/**
	 * Capacity of the merge buffer where reply chunks collect until the "<END" line arrives; if a
	 * new chunk would overflow it, everything merged so far is dropped.
	 */
	public static final int MSG_MERG_SIZE = 1000000;
	/**
	 * Values for send's waitForReply argument; only WAIT_FOR_REPLY makes send block, and any other
	 * value returns straight after writing.
	 */
	public static final int DONT_WAIT_FOR_REPLY = 0;
	public static final int WAIT_FOR_REPLY = 1;
	/**
	 * Command text send is waiting on; the listener looks for "<REPLY " + waitForCmd + ">" at the
	 * start of the merged text.
	 */
	public static String waitForCmd;
	/**
	 * Set by send before writing and cleared by the listener once the reply's end line is parsed;
	 * send polls it to learn that the reply came.
	 */
	public static boolean waitingForCmd;
	/**
	 * Merged reply text after the "<REPLY ...>" prefix; replyAsLines holds its trimmed non-blank
	 * lines and replyIncludedRC the number after "<END", -1 until parsed and -2 if that word is
	 * not a number.
	 */
	public static String replyReceived;
	public static String[] replyAsLines;
	public static int replyIncludedRC;
	/**
	 * Result of wait one: -1 while pending, the "<END" number of a matched ECoS event, or 0 when
	 * an XpressNet pattern matched.
	 */
	public static int waitEventRC;
	/**
	 * Wait one holds the id looked for as an exact "<EVENT id>" line, the prefix a later line must
	 * start with, the copied event lines, and the flag the listener sets; the XpressNet matcher
	 * sets that flag too.
	 */
	public static String waitingForEventOnId;
	public static String waitingForEventStartWith;
	public static String[] waitingForEventLines;
	public static boolean waitingForEventHappened;
	/**
	 * Up to MAX_EXPECTED_BUFS byte patterns with masks, of which the first expectedMsgCount are in
	 * use; the count drops to zero as soon as one matches or the unsupported-request reply
	 * arrives.
	 */
	private static byte[][] expectedData;
	private static String[] expectedDataMask;
	private static int expectedMsgCount;
	/**
	 * Copy of the received bytes that matched a pattern, or null after the unsupported-request
	 * reply.
	 */
	static byte[] gotWaitedForData;
	private static final int MAX_EXPECTED_BUFS = 20;
	/**
	 * Second ECoS event wait, tried only when the first one did not take the event.
	 */
	public static int waitEvent2RC;
	public static String waitingForEvent2OnId;
	public static String waitingForEvent2StartWith;
	public static String[] waitingForEvent2Lines;
	public static boolean waitingForEvent2Happened;
	/**
	 * The polling loops break only once retries exceeds the maximum, so send sleeps 101 times and
	 * doWait or doWait2 201 times before giving up.
	 */
	private static final int SLEEP_PERIOD = 25; // 25mSecs
	private static final int MAX_RETRIES = 100; // 2.5 secs
	private static final int WAITEVENT_SLEEP_PERIOD = 25; // 25mSecs
	private static final int WAITEVENT_MAX_RETRIES = 200; // 5 secs
	private Socket upSocket = null;
	private DataOutputStream upOutputStream = null;
	private DataInputStream upInputStream = null;
	private Socket downSocket = null;
	private DataOutputStream downOutputStream = null;
	private DataInputStream downInputStream = null;
	/**
	 * When ecos is set, data is parsed as text replies and events; xPressNetSocket is used only
	 * while ecos is null.
	 */
	public ECOS ecos = null;
	public XpressNetSocket xPressNetSocket = null;

	/**
	 * Gates console tracing; connect and send print their errors regardless.
	 */
	private static boolean log = true;

	/**
	 * Resets the static reply and wait state, so a new instance also clears waits shared with
	 * earlier ones; the expected-pattern arrays are allocated only here, so addWaitForEvent needs
	 * an instance built first.
	 */
	public TCPSocket() {
		upSocket = null;
		upOutputStream = null;
		upInputStream = null;
		downSocket = null;
		downOutputStream = null;
		downInputStream = null;
		waitForCmd = null;
		waitingForCmd = false;
		expectedData = new byte[MAX_EXPECTED_BUFS][];
		expectedDataMask = new String[MAX_EXPECTED_BUFS];
		expectedMsgCount = 0;
		ecos = null;
		xPressNetSocket = null;
	}

	/**
	 * Opens the up socket, then the down socket, then starts the listener; any failure closes what
	 * was opened and returns false, so true means both sockets and the thread are running.
	 */
	public boolean connect(String ipAddr, int ipPort) {
		try {
			upSocket = new Socket(ipAddr, ipPort);
			upOutputStream = new DataOutputStream(upSocket.getOutputStream());
			upInputStream = new DataInputStream(upSocket.getInputStream());
		} catch (IOException e) {
			System.out.println("ERROR: Create UP Socket failed - " + e);
			this.cleanupSockets();
			return false;
		}
		if (upSocket == null) {
			System.out.println("ERROR: UP Socket did not open");
			this.cleanupSockets();
			return false;
		}
		if (upSocket.getPort() < 1) {
			System.out.println("ERROR: UP Socket failed giving port < 1");
			this.cleanupSockets();
			return false;
		}
		try {
			downSocket = new Socket(ipAddr, ipPort);
			downOutputStream = new DataOutputStream(downSocket
					.getOutputStream());
			downInputStream = new DataInputStream(downSocket.getInputStream());
		} catch (IOException e) {
			System.out.println("ERROR: Create DOWN Socket failed - " + e);
			this.cleanupSockets();
			return false;
		}
		if (downSocket == null) {
			System.out.println("ERROR: DOWN Socket did not open");
			this.cleanupSockets();
			return false;
		}
		if (downSocket.getPort() < 1) {
			System.out.println("ERROR: DOWN Socket failed giving port < 1");
			this.cleanupSockets();
			return false;
		}
		if (!beginDownListeningThread()) {
			this.cleanupSockets();
			return false;
		}
		// so all ok
		return true;
	}

	/**
	 * Each stream and socket is closed in its own try so one failed close does not skip the rest,
	 * and all six fields are nulled at the end anyway, so isConnectionUp reports false afterwards.
	 */
	public void cleanupSockets() {
		if (downSocket != null) {
			try {
				downOutputStream.close();
				downOutputStream = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
			try {
				downInputStream.close();
				downInputStream = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
			try {
				downSocket.close();
				downSocket = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
		}
		if (upSocket != null) {
			try {
				upOutputStream.close();
				upOutputStream = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
			try {
				upInputStream.close();
				upInputStream = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
			try {
				upSocket.close();
				upSocket = null;
			} catch (IOException e) {
				// nothing can be done - reasons might be closed already etc
			}
		}
		// clean variables
		upSocket = null;
		upOutputStream = null;
		upInputStream = null;
		downSocket = null;
		downOutputStream = null;
		downInputStream = null;
	}

	/**
	 * Only checks that both socket fields are set; it does not probe the link, and the listener
	 * ending on end of stream does not clear them.
	 */
	public boolean isConnectionUp() {
		if (upSocket != null) {
			if (downSocket != null) {
				return true;
			}
		}
		return false;
	}

	private boolean beginDownListeningThread() {
		if (log)
			System.out.println("Starting DOWN socket listener for receiving...");
		Runnable bgRunnable = new Runnable() {
			public void run() {
				boolean multiPartMsg = false;
				boolean terminateDownListener = false;
				if (log)
					System.out.println("Runnable started: downListeningThread");
				// for merging any received data...
				int recvByteCountMerge = 0;
				// Lives across reads so a reply split over several chunks is reparsed as one text
				// each time more bytes come.
				byte[] recvBufMerge = new byte[MSG_MERG_SIZE];
				while (!terminateDownListener) {
					// A fresh buffer per read; the read blocks until data arrives, the stream ends
					// (-1) or an error is raised.
					byte[] recvBuf = new byte[MSG_MAX_SIZE];
					int recvByteCount = 0;
					try {
						recvByteCount = upInputStream.read(recvBuf);
						if (log)
							System.out.println("DOWN socket received "
									+ recvByteCount + " bytes");
						if (recvByteCount > 0) {
							if (log) {
								String debugTxt = "SOCK.recvMsg len=" + recvByteCount
									+ " data=";
								for (int i = 0; i < recvByteCount; i++) {
									debugTxt = debugTxt + "[" + recvBuf[i]
											+ "]";
								}
								System.out.println(debugTxt);
								debugTxt = " as TXT=";
								for (int i = 0; i < recvByteCount; i++) {
									debugTxt = debugTxt
											+ byteAsChar(recvBuf[i]);
								}
								System.out.println(debugTxt);
							}
							// copy to merge buffer..
							if (recvByteCountMerge + recvByteCount > recvBufMerge.length) {
								// no room left - discard what was merged so far
								if (log)
									System.out.println("merge block full - discarding "
										+ recvByteCountMerge + " merged bytes");
								recvByteCountMerge = 0;
							}
							// A chunk is at most 32768 bytes, so after a reset it always fits;
							// e.g. 990000 merged plus 20000 new exceeds 1000000, so the 990000 are
							// dropped and the chunk lands at offset 0.
							for (int i = 0; i < recvByteCount; i++) {
								recvBufMerge[recvByteCountMerge + i] = recvBuf[i];
							}
							recvByteCountMerge += recvByteCount;
							if (log)
								System.out.println("added " + recvByteCount
									+ " recvd bytes to merge block to give"
									+ " new sz " + recvByteCountMerge);
							// The whole merged buffer is decoded with the platform default
							// charset, then checked first as an awaited reply and then as an
							// event.
							if (ecos != null) {
									String dataTxt = convertBytesToString(
											recvBufMerge, recvByteCountMerge);
									// A local copy, so send clearing waitForCmd on timeout cannot
									// null it between the check and its use.
									String needCmd = waitForCmd;
									boolean dealtWith = false;
									// The merge survives only while an awaited reply lacks its end
									// line; every other path resets it so the next chunk is parsed
									// alone.
									if (waitingForCmd && needCmd != null) {
											boolean endFound = false;
											// this is a command reply
											String chkCmd = "<REPLY " + needCmd
													+ ">";
											// After send of the bytes "abc", only text starting
											// "<REPLY abc>" counts as the reply.
											if (dataTxt.startsWith(chkCmd)) {
												// reply to our command
												// received
												replyReceived = dataTxt
														.substring(chkCmd
																.length());
												if (log)
													System.out
															.println("<REPLY> recvd...");
												// but might have been split
												// over several buffers... need
												// to check for end of message
												// symbol

												String[] lines = replyReceived
														.split("\\r?\\n");
												// remove any routine replied
												// message
												replyAsLines = null;
												// Cleared here and set again only from a "(...)"
												// part of the end line.
												DCCSystem.latestCommMsg = null;
												// Two passes over the trimmed lines: the first
												// counts non-blank ones to size replyAsLines, the
												// second copies them in order.
												int lineCount = 0;
												if (lines != null) {
													if (lines.length > 0) {
														// at least
														// one item
														// count real lines
														for (int lLoop = 0; lLoop < lines.length; lLoop++) {
															lines[lLoop] = lines[lLoop]
																	.trim();
															if (lines[lLoop]
																	.length() > 0) {
																// allow for any
																// blank
																// trailing
																// lines eaten
																// thru trim
																lineCount++;
															}
														}
														if (lineCount > 0) {
															// at least
															// one real item
															// split out into line
															// items
															replyAsLines = new String[lineCount];
															lineCount = 0;
															for (int lLoop = 0; lLoop < lines.length; lLoop++) {
																// allow for any
																// blank
																// trailing
																// lines eaten
																// thru trim
																if (lines[lLoop]
																		.length() > 0) {
																	replyAsLines[lineCount++] = lines[lLoop];
																	if (log)
																		System.out
																				.println("RecvLine["
																						+ lLoop
																						+ "]="
																						+ lines[lLoop]);
																	// E.g. "<END 0 (OK)>" splits into "<END", "0",
																	// "(OK)>", giving code 0 and message "OK"; with two
																	// words or fewer the code stays at the -1 send set.
																	if (lines[lLoop]
																			.startsWith("<END ")
																			&& lines[lLoop]
																					.endsWith(">")) {
																		endFound = true;
																		String[] words = lines[lLoop]
																				.split(" ");
																		if (words != null) {
																			if (words.length > 2) {
																				try {
																					replyIncludedRC = Integer
																							.valueOf(words[1])
																							.intValue();
																					int pos1 = lines[lLoop]
																							.indexOf("(");
																					int pos2 = lines[lLoop]
																							.indexOf(")");
																					if (pos1 > 0
																							&& pos2 > pos1) {
																						DCCSystem.latestCommMsg = lines[lLoop]
																								.substring(
																										pos1 + 1,
																										pos2);
																					}
																				} catch (Exception e) {
																					replyIncludedRC = (-2);
																				}
																			}
																		}
																		// [0]=END [1]=RC [2]=msg
																	}
																}
															}
														}
													}
												}
												dealtWith = true;
												// Without the end line the merged bytes are kept and
												// waitingForCmd stays true, so send keeps polling
												// and the next chunk is appended and the whole text
												// reparsed.
												if (!endFound) {
													// just wait for
													// another block
													if (log)
														System.out
																.println("waiting for more bytes to merge multi-part msg");
												} else {
													if (log)
														System.out
																.println("single-part msg recvd");
													// Clearing the flag is what releases send; resetting
													// the merge makes the next message start fresh.
													waitingForCmd = false;
													recvByteCountMerge = 0;
												}
											} else {
												// Text not starting with the awaited prefix is
												// dropped from the merge and falls through to the
												// event checks below.
												recvByteCountMerge = 0;
											}
									} else {
										recvByteCountMerge = 0;
									}
									if (!dealtWith) {
										if (log) {
											String debugTxt = "TCPSocket.recvMsg - recv chunk: \""
												+ dataTxt
												+ "\" len="
												+ recvByteCount
												+ " data=";
											for (int i = 0; i < recvByteCount; i++) {
												debugTxt = debugTxt + "["
														+ recvBuf[i] + "]";
											}
											System.out.println(debugTxt);
										}
										// received something else - see if it
										// is an event
										String chkCmd = "<EVENT ";
										// Events are parsed from this text alone; an end line
										// gives a code only with exactly three words, so "<END 0
										// (OK)>" gives 0 while "<END 0 (two words)>" leaves -1.
										if (dataTxt.startsWith(chkCmd)) {
											int eventIncludedRC = -1;
											String[] lines = dataTxt
													.split("\\r?\\n");
											String[] eventAsLines = null;
											int lineCount = 0;
											if (lines != null) {
												if (lines.length > 0) {
													// at least
													// one item
													// count real lines
													for (int lLoop = 0; lLoop < lines.length; lLoop++) {
														lines[lLoop] = lines[lLoop]
																.trim();
														if (lines[lLoop]
																.length() > 0) {
															// allow for any
															// blank trailing
															// lines eaten
															// thru trim
															lineCount++;
														}
													}
													if (lineCount > 0) {
														// at least
														// one real item
														// split out into line
														// items
														eventAsLines = new String[lineCount];
														lineCount = 0;
														for (int lLoop = 0; lLoop < lines.length; lLoop++) {
															// allow for any
															// blank trailing
															// lines eaten
															// thru trim
															if (lines[lLoop]
																	.length() > 0) {
																eventAsLines[lineCount++] = lines[lLoop];
																if (log)
																	System.out
																			.println("RecvEventLine["
																					+ lLoop
																					+ "]="
																					+ lines[lLoop]);
																if (lines[lLoop]
																		.startsWith("<END ")
																		&& lines[lLoop]
																				.endsWith(">")) {
																	String[] words = lines[lLoop]
																			.split(" ");
																	if (words != null) {
																		if (words.length == 3) {
																			try {
																				eventIncludedRC = Integer
																						.valueOf(words[1])
																						.intValue();
																			} catch (Exception e) {
																				eventIncludedRC = (-2);
																			}
																		}
																	}
																}
															}
														}
														// event received - so
														// send off to any
														// callers

														// see if we are
														// waiting on this event
														if (waitingForEventOnId != null) {
															// may be waiting..
															// does this one
															// match?
															String chkEvt = "<EVENT "
																	+ waitingForEventOnId
																	+ ">";
															// Matches when one line equals "<EVENT id>" exactly
															// and some later line starts with the registered
															// prefix; lines before the id line are not checked
															// against the prefix.
															boolean firstPartFound = false;
															for (int eLoop = 0; eLoop < eventAsLines.length; eLoop++) {
																if (!firstPartFound) {
																	if (eventAsLines[eLoop]
																			.compareTo(chkEvt) == 0) {
																		firstPartFound = true;
																	}
																} else {
																	if (eventAsLines[eLoop]
																			.startsWith(waitingForEventStartWith)) {
																		// event
																		// received
																		waitEventRC = eventIncludedRC;
																		// copy
																		// lines
																		waitingForEventLines = new String[eventAsLines.length];
																		for (int i = 0; i < eventAsLines.length; i++) {
																			waitingForEventLines[i] = eventAsLines[i];
																		}
																		// The flag is set after the code and lines, which
																		// are what a polling caller reads once it sees it.
																		waitingForEventHappened = true;
																		dealtWith = true;
																	}
																}
															}
														}
														// Tried only if wait one did not take the event, so
														// one event completes at most one wait.
														if (!dealtWith) {
															// see if may be
															// waiting on this
															// 2nd event
															if (waitingForEvent2OnId != null) {
																// may be
																// waiting..
																// does this
																// one match?
																String chkEvt = "<EVENT "
																		+ waitingForEvent2OnId
																		+ ">";
																boolean firstPartFound = false;
																for (int eLoop = 0; eLoop < eventAsLines.length; eLoop++) {
																	if (!firstPartFound) {
																		if (eventAsLines[eLoop]
																				.compareTo(chkEvt) == 0) {
																			firstPartFound = true;
																		}
																	} else {
																		if (eventAsLines[eLoop]
																				.startsWith(waitingForEvent2StartWith)) {
																			// event
																			// received
																			waitEvent2RC = eventIncludedRC;
																			// copy
																			// lines
																			waitingForEvent2Lines = new String[eventAsLines.length];
																			for (int i = 0; i < eventAsLines.length; i++) {
																				waitingForEvent2Lines[i] = eventAsLines[i];
																			}
																			waitingForEvent2Happened = true;
																			dealtWith = true;
																		}
																	}
																}
															}
														}
														// An event taken by a wait is not passed on; only
														// unclaimed ones reach ecos.
														if (!dealtWith) {
															// just send off to
															// an ecos object
															if (ecos != null) {
																ecos.handleIncomingEvent(
																		eventAsLines,
																		eventIncludedRC);
															}
														}
													}
												}
											}
										}

									}
							} else if (xPressNetSocket != null) { // send to
								// XpressNet
								// side
								byte[] msg = new byte[recvByteCount];
								// This path uses only this read's bytes, not the merge buffer, so
								// splitting messages is left to processIncomingXpressNetMessage.
								for (int i = 0; i < recvByteCount; i++) {
									msg[i] = recvBuf[i];
								}
								processIncomingXpressNetMessage(msg);
							}
						} else if (recvByteCount < 0) {
							// end of stream - the other side closed the connection
							terminateDownListener = true;
						}
					} catch (IOException e) {
						if (log)
							System.out.println("Closing Notify Listener - "
								+ e);
						// Any read error ends the thread; the sockets stay open until
						// cleanupSockets.
						terminateDownListener = true;
						break;
					}
				}
				if (log)
					System.out.println("Runnable ended: downListeningThread");
			}
		};
		// now start a background daemon thread to listen
		Thread bgThread = new Thread(bgRunnable);
		// daemon threads exit with application
		bgThread.setDaemon(true);
		bgThread.start();
		return true;
	}

	private char byteAsChar(byte b) {
		return (char) b;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	protected String convertBytesToString(byte[] data) {
		return new String(data);
	}

	/**
	 * Decodes only the first sz bytes, so stale bytes in the merge buffer past the count are
	 * ignored; sz above data.length throws.
	 */
	protected String convertBytesToString(byte[] data, int sz) {
		byte[] d2 = new byte[sz];
		for (int i = 0; i < sz; i++) {
			d2[i] = data[i];
		}
		return new String(d2);
	}

	/**
	 * Returns data.length on success, -1 on a write error, and -2 when a reply was awaited but not
	 * seen within about 2.5 s; with WAIT_FOR_REPLY the caller blocks until the listener clears
	 * waitingForCmd.
	 */
	public int send(byte[] data, int waitForReply) {
		try {
			if (log) {
				String dataTxt = convertBytesToString(data);
				String debugTxt = "TCPSocket.send - \"" + dataTxt + "\" len="
						+ data.length + " data=";
				for (int i = 0; i < data.length; i++) {
					debugTxt = debugTxt + "[" + data[i] + ":0x"
							+ UDPSocket.hex(data[i]) + "]";
				}
				System.out.println(debugTxt);
			}
			// The flags are set before the write so a quick reply cannot arrive before the
			// listener knows to look for it; the code is reset so a stale one is not read.
			if (waitForReply == WAIT_FOR_REPLY) {
				waitForCmd = new String(data);
				waitingForCmd = true;
				replyIncludedRC = -1;
			}
			upOutputStream.write(data);
			// no need to check bytes written actually...
			if (log)
				System.out.println("TCPSocket.send sent " + data.length
						+ " bytes");
			if (waitForReply == WAIT_FOR_REPLY) {
				// wait for reply to be received
				int retries = 0;
				while (waitingForCmd) {
					try {
						Thread.sleep(SLEEP_PERIOD);
					} catch (InterruptedException e) {
					}
					retries++;
					if (retries > MAX_RETRIES) {
						break;
					}
				}
				// now done - go look for reply, maybe...
				if (waitingForCmd) {
					// On timeout both fields are cleared so the listener stops treating later text
					// as this reply.
					waitingForCmd = false;
					waitForCmd = null;
					return -2; // timed out
				} else {
					// On success replyReceived, replyAsLines and replyIncludedRC hold the parsed
					// reply.
					waitForCmd = null;
					return data.length;
				}
			} else {
				return data.length;
			}
		} catch (IOException e) {
			System.out.println("ERROR: TCPSocket.send failed - " + e);
			// A failed write also clears the wait so the listener does not look for a reply to an
			// unsent command.
			if (waitForReply == WAIT_FOR_REPLY) {
				waitingForCmd = false;
				waitForCmd = null;
			}
			return -1;
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public static byte[] convertStringToBytes(String txt) {
		return txt.getBytes();
	}

	/**
	 * Arms wait one; call before sending the command that triggers the event, then doWait, then
	 * read waitingForEventHappened, waitEventRC and waitingForEventLines.
	 */
	public static void setupWaitForEvent(String eventId, String startsWith) {
		waitEventRC = -1;
		waitingForEventOnId = eventId;
		waitingForEventStartWith = startsWith;
		waitingForEventLines = null;
		waitingForEventHappened = false;
	}
	
	/**
	 * The mask char 'Y' means that byte must be equal and any other char skips it, e.g. pattern
	 * {1,2,3} with mask "YNY" matches received {1,9,3,...}; wipeAllOthersFirst restarts at slot 0,
	 * otherwise slots accumulate up to 20, and the data is copied so the caller may reuse its
	 * array.
	 */
	public static void addWaitForEvent(boolean wipeAllOthersFirst, byte[] waitData, String waitMask) {
		waitEventRC = -1;
		if (wipeAllOthersFirst) {
			expectedMsgCount = 0;
		}
		expectedData[expectedMsgCount] = new byte[waitData.length];
		for (int i = 0; i < waitData.length; i++) {
			expectedData[expectedMsgCount][i] = waitData[i];
		}
		expectedDataMask[expectedMsgCount] = waitMask;
		expectedMsgCount++;
		waitingForEventHappened = false;
	}
	
	/**
	 * Returns either when the flag is set or after about 5 s, so the caller reads the flag to tell
	 * a match from a timeout.
	 */
	public static void doWait() {
		int retries = 0;
		while (!waitingForEventHappened) {
			try {
				Thread.sleep(WAITEVENT_SLEEP_PERIOD);
			} catch (InterruptedException e) {
			}
			retries++;
			if (retries > WAITEVENT_MAX_RETRIES) {
				break;
			}
		}
	}

	/**
	 * Arms wait two the same way; pair it with doWait2 and clearEvent2Wait.
	 */
	public static void setupWaitForEvent2(String eventId, String startsWith) {
		waitEvent2RC = -1;
		waitingForEvent2OnId = eventId;
		waitingForEvent2StartWith = startsWith;
		waitingForEvent2Lines = null;
		waitingForEvent2Happened = false;
	}

	public static void doWait2() {
		int retries = 0;
		while (!waitingForEvent2Happened) {
			try {
				Thread.sleep(WAITEVENT_SLEEP_PERIOD);
			} catch (InterruptedException e) {
			}
			retries++;
			if (retries > WAITEVENT_MAX_RETRIES) {
				break;
			}
		}
	}

	/**
	 * With the id null the listener skips wait two and passes such events on to ecos.
	 */
	public static void clearEvent2Wait() {
		waitEvent2RC = -1;
		waitingForEvent2OnId = null;
		waitingForEvent2StartWith = null;
		waitingForEvent2Lines = null;
		waitingForEvent2Happened = false;
	}

	/**
	 * Each pass takes one message off the front of resB, either a matched pattern, the
	 * unsupported-request reply, or what xPressNetSocket.handleIncomingMessage consumes, and loops
	 * on the remainder.
	 */
	protected void processIncomingXpressNetMessage(byte[] recvd) {
		byte[] resB = new byte[recvd.length];
		for (int i = 0; i < recvd.length; i++) {
			resB[i] = recvd[i];
		}
		boolean moreHere = true;
		while (moreHere) {
			if (resB == null) {
				moreHere = false;
			} else {
				// When checkForIncompleteMsg reports true the loop ends and these bytes go no
				// further in this call.
				if (XpressNetCOM.checkForIncompleteMsg(resB) == true) { // might
					// have
					// been
					// sent
					// in
					// two
					// chunks?
					moreHere = false;
				} else {
					// Keeps the uncut bytes so the matched part can still be copied after resB is
					// shortened.
					byte[] msg = new byte[resB.length];
					for (int i = 0; i < resB.length; i++) {
						msg[i] = resB[i];
					}
					// check if it's an expected data response back
					boolean handled = false;
					if (expectedMsgCount > 0) {
						// check for NAK !!!
						if (resB.length >= 5) {
							// A fixed five-byte reply that the code logs as an unsupported
							// request; it ends the wait with waitingForEventHappened true,
							// waitEventRC still -1 and gotWaitedForData null.
							if (resB[0] == -1) {
								if (resB[1] == -2) {
									if (resB[2] == 97) {
										if (resB[3] == -126) {
											if (resB[4] == -29) {
												if (resB.length > 5) {
													byte[] remainder = new byte[resB.length - 5];
													for (int b = 0; b < remainder.length; b++) {
														remainder[b] = resB[b + 5];
													}
													resB = new byte[remainder.length];
													for (int b = 0; b < remainder.length; b++) {
														resB[b] = remainder[b];
													}
												} else {
													resB = null;
													moreHere = false;
												}
												if (log)
													System.out.println("WARNING: Previous command request was not supported by the Command Station");
												gotWaitedForData = null;
												handled = true;
												
												// With the count at zero, later messages in the same
												// chunk skip pattern matching.
												expectedMsgCount = 0;
												waitingForEventHappened = true;
											}
										}
									}
								}
							} 
						}
						if (!handled) {
							for (int i = 0; i < expectedMsgCount; i++) {
								System.out
									.println("    compare expected["
										+ i
										+ "] "
										+ XpressNetCOM
											.bytesToString(expectedData[i])
										+ " vs got "
										+ XpressNetCOM.bytesToString(resB)
										+ " mask: "
										+ expectedDataMask[i]);
								if (expectedData[i] != null) {
									if (expectedDataMask[i] != null) {
										// Mask and pattern must both fit in the received bytes;
										// only mask positions are compared, yet the full pattern
										// length is cut off on a match.
										if (expectedDataMask[i].length() <= resB.length) {
											if (expectedData[i].length <= resB.length) {
												boolean matches = true;
												for (int c = 0; c < expectedDataMask[i]
													.length(); c++) {
													switch (expectedDataMask[i]
														.charAt(c)) {
														case 'Y' :
															if (expectedData[i][c] != resB[c]) {
																matches = false;
															}
															break;
													}
													if (matches == false) {
														break;
													}
												}
												if (matches) {
													// got it - so remove from resB and continue while loop
													if (expectedData[i].length < resB.length) {
														byte[] remainder = new byte[resB.length - expectedData[i].length];
														for (int b = 0; b < remainder.length; b++) {
															remainder[b] = resB[b + expectedData[i].length];
														}
														resB = new byte[remainder.length];
														for (int b = 0; b < remainder.length; b++) {
															resB[b] = remainder[b];
														}
													} else {
														resB = null;
														moreHere = false;
													}
													// save the matching subset for checking later
													gotWaitedForData = new byte[expectedData[i].length];
													for (int c = 0; c < expectedData[i].length; c++) {
														gotWaitedForData[c] = msg[c];
													}
													handled = true;
													
													// The first matching pattern wins: all patterns are
													// cleared and the waiter is released with code 0.
													expectedMsgCount = 0;
													waitEventRC = 0;
													waitingForEventHappened = true;
													System.out.println("    got expected: " + XpressNetCOM.bytesToString(gotWaitedForData));
													break;
												}
											}
										}
									}
								}
							}
						}
					}
					// Anything unexpected goes to xPressNetSocket, which returns the unconsumed
					// bytes or null when done.
					if (!handled) {
						resB = xPressNetSocket.handleIncomingMessage(resB);
						if (resB == null) {
							moreHere = false;
						} else {
							if (log)
								System.out.println("more left on same message: "
										+ XpressNetCOM.bytesToString(resB));
						}
					}

				}
			}
		}
	}

}
