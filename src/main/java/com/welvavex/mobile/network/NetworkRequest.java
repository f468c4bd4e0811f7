package com.welvavex.mobile.network;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ApplicationEventListener;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * NetworkRequest is abstract base class for networking that standardized several services that a network request requires such as timeout monitoring.
 * 
 * Extending classes need only override 
 * - openConnection()
 * - readData()
 * - writeData()
 * - cleanUp()
 * 
 */
public abstract class NetworkRequest extends Thread implements NetworkIOListener, ApplicationEventListener
{
  //The connection is idle and performing no operations
  public static final int STATUS_IDLE = 0;
  //The connection is in the process of opening the network connection
  public static final int STATUS_OPENING = 1;
  //	The connection is in the process of sending bytes to the remote server
  public static final int STATUS_SENDING = 2;
  //The connection is in the process of awaiting a return from the remote server
  public static final int STATUS_WAITING_FOR_SERVER = 3;
  //The connection is receiving bytes from the remote server
  public static final int STATUS_RECEIVING = 4;
  //The connection has encountered an error or exception
  public static final int STATUS_ERROR = 5;
  //The connection successfully completed
  public static final int STATUS_SUCCESS = 6;
  //The connection operation has been canceled
  public static final int STATUS_CANCELLED = 7;
  //Maximum chunk size
  public static final int MAX_CHUNK_SIZE = 4096;
  /**
   * This single shared table is filled once in the static block, so any change to it is seen by
   * every request.
   */
  public static Hashtable PROGRESS_REQUST_PARMS = new Hashtable();
  //Connection open timeout in milliseconds. Defaults at 18,000 milliseconds (18 seconds).
  protected int openTimeout = 18000;
  //Connection send idle timeout in milliseconds. Time to wait with an idle (lack of data successfully sent) connection before canceling.
  //Defaults at 120,000 milliseconds (2 min).
  protected int sendIdleTimeout = 120000;
  //Server processing idle timeout in milliseconds. Time to wait with an idle (lack of data successfully sent) connection before canceling.
  //Defaults at 120,000 milliseconds (2 min).
  protected int serverProcessingIdleTimeout = 120000;
  //Connection read idle timeout in milliseconds. Time to wait with an idle (lack of data successfully read) connection before canceling.
  //Defaults at 120,000 milliseconds.
  protected int receiveIdleTimeout = 120000;
  //Total Connection timeout in milliseconds. Defaults at 180,000 milliseconds (3 minutes).
  protected int maxTimeout = 180000;
  protected boolean isActive = false;
  protected NetworkIOListener listener;
  protected int status;
  //	Local variable for the exception message
  protected Exception exception = null;
  //	Local variable for output from server
  protected byte[] output;
  //	Local variable for data read by reader
  protected String readData = null;
  //The server
  protected String server = null;
  //The timer for timing out
  protected Timer watchdogTimer;
  //Total bytes input and output
  protected int totalBytes;
  //Total bytes input
  protected int inBytes;
  //Total bytes output
  protected int outBytes;
  //Chunk size
  protected int chunkSize = 255;
  //Input from caller
  protected byte[] input;
  //InputStream created by caller.
  protected InputStream inputStream;
  //Reference to this request
  protected NetworkRequest networkRequest;
  //Sync object for status
  protected Object statusLock = new Object();
  protected boolean redirection;
  protected String redirectionLocation;
  /**
   * Written by OnComplete and polled by start(true).
   */
  private volatile boolean done;
  //Set when a stage watchdog has already reported completion to the listener.
  private volatile boolean timeoutReported;

  static
  {
    PROGRESS_REQUST_PARMS.put("progress", "true");
  }

  /**
   * Creates a NetworkRequest with the necessary parameters
   * 
   * @param server
   *            http address for the server
   * @param listener
   *            listener for being notified of completion
   */
  public NetworkRequest(final String server, InputStream inputStream, final NetworkIOListener listener)
  {
    super("NetworkRequestThread");
    this.server = server;
    this.inputStream = inputStream;
    this.listener = listener;
    status = STATUS_IDLE;
    totalBytes = 0;
    inBytes = 0;
    outBytes = 0;
    watchdogTimer = new Timer();
    redirection = true;
  }

  /**
   * Creates a NetworkRequest with the necessary parameters
   * 
   * @param server
   *            http address for the server
   * @param listener
   *            listener for being notified of completion
   */
  protected NetworkRequest(final String server, final byte[] postData, final NetworkIOListener listener)
  {
    this.server = server;
    this.input = postData;
    this.listener = listener;
    status = STATUS_IDLE;
    totalBytes = 0;
    inBytes = 0;
    outBytes = 0;
    watchdogTimer = new Timer();
    // On brew the 18-second cap applies to every stage timeout of requests built through this
    // constructor.
    if(ConfigurationManager.platform.get().equals("brew"))
    {
      maxTimeout = 18000;
    }
    networkRequest = this;
  }

  /**
   * Creates a NetworkRequest with the necessary parameters
   * 
   * @param server
   *            redirection location
   * @param listener
   *            listener for being notified of completion
   */
  protected NetworkRequest(final String server, final boolean shouldFollowRedirects, final byte[] postData,
      final NetworkIOListener listener)
  {
    // Here the server field stays null and the target is held in redirectionLocation instead.
    this(null, postData, listener);
    this.redirectionLocation = server;
    redirection = true;
  }

  /**
   * Starts the watchdog timer tracking the connection. First cancels the current timer if not set to null and
   * then schedules a new listener for the watchdog.
   * 
   * @param type
   *            type of network operation for which the timeout is running: one of the STATUS_ constants such as
   *            STATUS_OPENING, STATUS_SENDING, STATUS_WAITING_FOR_SERVER, etc.
   * @param timeout
   *            in milliseconds.
   */
  private void StartWatchDog(int type, int timeout)
  {
    // A cancelled java.util.Timer cannot schedule again, so the timer is replaced after every
    // cancel. If the field were ever null, the schedule call below would fail.
    if(watchdogTimer != null)
    {
      watchdogTimer.cancel();
      watchdogTimer = new Timer();
    }

    // Every stage timeout is capped by maxTimeout. On brew maxTimeout is 18000, so the default
    // 120000 idle timeouts become 18000.
    if(timeout > maxTimeout)
    {
      timeout = maxTimeout;
    }

    // The watchdog records totalBytes at scheduling time. processTimeout compares it with the
    // count when the timer fires, so any byte sent or received in between counts as activity
    // rather than idleness.
    watchdogTimer.schedule(new TimeoutWatchdog(this, type, this.totalBytes, timeout), timeout);
  }

  public void OnComplete(NetworkRequest a_networkRequest)
  {
    done = true;
  }

  public void OnProgressUpdate(NetworkRequest a_networkRequest, int a_progressAmount)
  {
    //do nothing
  }

  public void appEvent(int a_event)
  {
    // Event 3 cancels a running request and unregisters it. For a thread that is not alive the
    // event is ignored.
    if(a_event == 3)
    {
      if(this.isAlive())
      {
        this.cancel();
        Application.removeEventListener(this);
      }
    }
  }

  /**
   * This method cancels a network request
   */
  public void cancel()
  {
    // cleanUp is called while statusLock is held, so it must not block on work that needs the
    // lock.
    synchronized(statusLock)
    {
      // Once the status is ERROR or CANCELLED, further cancel calls do nothing.
      if(!isCanceledOrErrorFound())
      {
        status = STATUS_CANCELLED;
        cleanUp();
      }
    }
  }

  //	NON-BLOCKING
  //	Subclass should attempt to clean up any process that is waiting for messages.
  protected abstract void cleanUp();

  /**
   * Clear output field of this data
   */
  public void clearOutput()
  {
    output = null;
  }

  /**
   * Returns the NetworkRequest.ouput as a String
   * 
   * @return
   */
  public String getAsciiOutput()
  {
    // The bytes are decoded with the platform default charset.
    return getOutput() != null ? new String(getOutput()) : null;
  }

  /**
   * Gets the chunk size used when reading from and writing to the stream.
   * 
   * @return chunk size in bytes
   */
  public int getChunkSize()
  {
    return chunkSize;
  }

  /**
   * 
   * @return returns the exception
   */
  public Exception getException()
  {
    return exception;
  }

  /**
   * @return
   */
  public byte[] getInput()
  {
    return input;
  }

  /**
   * This method returns the object that will report back to the calling object that the I/O request has completed.
   * 
   * @return a NetworkIOListener that will receive onComplete calls for this NetworkRequest
   */
  public NetworkIOListener getListener()
  {
    return listener;
  }

  /**
   * Returns the data read from the server.
   * 
   * @return the output bytes, or null if there are none
   */
  public byte[] getOutput()
  {
    return output;
  }

  /**
   * Gets the output of the read as a vector of lines.
   * 
   * @return
   */
  public Vector getOutputLines()
  {
    char[] line;
    String outputString;
    int index = -1;
    Vector lines = new Vector();
    outputString = getAsciiOutput();
    if(outputString != null)
    {
      StringBuffer buffer = new StringBuffer(outputString);
      // Lines are split on '\n' only, so a preceding '\r' stays in the line. Consecutive newlines
      // give empty strings.
      while((index = buffer.toString().indexOf("\n")) != -1)
      {
        line = new char[index];
        buffer.getChars(0, index, line, 0);
        lines.addElement(new String(line));
        buffer.delete(0, index + 1);
      }
      // Text after the last newline is kept as a final line. "a\nb\n" gives ["a","b"], and null
      // output gives an empty Vector.
      if(buffer.length() > 0)
      {
        lines.addElement(buffer.toString());
      }
      return lines;
    }
    return lines;
  }

  public String getReadData()
  {
    return readData;
  }

  /**
   * Gets the number of milliseconds of read inactivity allowed while reading data from the remote host.
   * 
   * @return readIdleTimeout in milliseconds
   */
  public int getReceiveIdleTimeout()
  {
    return receiveIdleTimeout;
  }

  /**
   * Gets the number of milliseconds of send inactivity allowed while reading data from the remote host.
   * 
   * @return sendIdleTimeout in milliseconds
   */
  public int getSendIdleTimeout()
  {
    return sendIdleTimeout;
  }

  public String getServer()
  {
    return server;
  }

  /**
   * Gets the number of milliseconds of send inactivity allowed while reading data from the remote host.
   * 
   * @return sendIdleTimeout in milliseconds
   */
  public int getServerProcessingIdleTimeout()
  {
    return serverProcessingIdleTimeout;
  }

  /**
   * This method returns the current status of this NetworkRequest.
   * 
   * @return an integer value giving the current status of this request (see public constants)
   */
  public int getStatus()
  {
    return status;
  }

  protected boolean isCanceledOrErrorFound()
  {
    synchronized(statusLock)
    {
      return (status == STATUS_ERROR || status == STATUS_CANCELLED);
    }
  }

  /**
   * This method returns the current an indicator of whether this NetworkRequest has been canceled.
   * 
   * @return boolean true if this request has been canceled
   */
  public boolean isCancelled()
  {
    // Read without statusLock, so it may briefly lag a cancel made on another thread.
    return status == STATUS_CANCELLED;
  }

  //Switches to the receiving state and restarts the watchdog with the receive idle timeout.
  protected void moveToRecievingStatus()
  {
    synchronized(statusLock)
    {
      if(status != STATUS_RECEIVING)
      {
        // The watchdog restarts only on entering this state, so repeated calls during a read cost
        // nothing.
        StartWatchDog(STATUS_RECEIVING, receiveIdleTimeout);
        status = STATUS_RECEIVING;
      }
    }
  }

  //Subclass must attempt to create the connection to the server.
  protected abstract void openConnection() throws NetworkFailureException;

  /**
   * 
   * NON-BLOCKING SOCKET CODE
   * 
   * Processes a timeout event and cancels the connection if the stage of the process matches the current and there has been no activity during the timeout.
   * 
   * @param forState
   *            current network request state that triggered the timeout. If state does not match the current state, this is the result of the stage having
   *            finished.
   * @param bytes
   *            last noted number of bytes transferred. If the value does not match the current configuration, there has been activity since the timeout was
   *            called and it is ignored.
   * @param idleTime
   *            in milliseconds that the connection has been idle
   */
  protected void processTimeout(int forState, int bytes, int idleTime)
  {
    synchronized(statusLock)
    {
      // A timeout for a stage the request has already left is dropped, because reaching the next
      // stage ends the earlier one.
      if(status == forState)
      {
        // With no bytes moved since scheduling, the request fails. If bytes did move, the same
        // idle period is scheduled again from now, so a slow but active transfer can run until
        // maxTimeout per stage.
        if(totalBytes == bytes)
        {
          // The first cancel or error wins. A timeout after cancel() leaves the status and
          // exception untouched.
          if(!isCanceledOrErrorFound())
          {
            status = STATUS_ERROR;
            String errorMessage;
            switch (forState)
            {
            case STATUS_OPENING:
              errorMessage = ResourceManager.getString("timedOutWhileOpening") + " (MC1106)";
              break;
            case STATUS_SENDING:
              errorMessage = ResourceManager.getString("timedOutWhileSending") + " (MC1107)";
              break;
            case STATUS_WAITING_FOR_SERVER:
              errorMessage = ResourceManager.getString("timedOutWhileWaiting") + " (MC1108)";
              break;
            case STATUS_RECEIVING:
              errorMessage = ResourceManager.getString("timedOutWhileReceiving") + " (MC1109)";
              break;
            default:
              errorMessage = ResourceManager.getString("timedOutDuringUnknownStage") + " (MC1110)";
              break;

            }
            exception = new NetworkFailureException(errorMessage);
            timeoutReported = true;
            watchdogTimer.cancel();
            cleanUp();
            // This runs on the timer thread, not the request thread, while statusLock is held.
            listener.OnComplete(this);
          }
        }
        else
        {
          StartWatchDog(forState, idleTime);
        }
      }
    }
  }

  //Subclass must try to read all data from the host into a byte array and return it.
  protected abstract byte[] readData() throws NetworkFailureException;

  //SOCKET CODE
  /**
   * reads a large number of bytes in chunks from the connection.
   * 
   * @return
   * @throws NetworkFailureException
   */
  protected byte[] readDataChunked(InputStream inputStream) throws NetworkFailureException
  {
    byte[] rest;
    byte[] bytes;
    ByteArrayOutputStream bos;
    //		Record the bytes coming in
    int length;
    bos = new ByteArrayOutputStream();
    try
    {
      // The first byte is read alone so the switch to STATUS_RECEIVING and the receive watchdog
      // start only once the server actually answers.
      if((length = inputStream.read()) != -1)
      {
        moveToRecievingStatus();
        totalBytes++;
        inBytes++;
        bos.write(length);
      }

      // Platforms flagged with this bug read one byte at a time instead of using the buffered
      // read.
      if(ConfigurationManager.Bugs.hasBrokenReadDataChunk.get())
      {
        while((length = inputStream.read()) != -1)
        {
          inBytes++;
          totalBytes++;
          bos.write(length);
        }
      }
      else
      {
        rest = new byte[chunkSize];
        //            Safe read on based on number of bytes read from stream.
        while((length = inputStream.read(rest)) != -1)
        {
          // A read can return fewer than chunkSize bytes, so only length bytes are counted and
          // copied.
          inBytes += length;
          totalBytes += length;
          bos.write(rest, 0, length);
        }
      }
    }
    catch(IOException e)
    {
      throw new NetworkFailureException(ResourceManager.getString("networkErrorReceivingData") + "  " + ResourceManager.getString("tryAgain")
          + " (MC1105)\n" + e.toString());
    }

    //				The rest is the message body
    bytes = bos.toByteArray();
    return bytes;
  }

  //SOCKET CODE
  /**
   * reads a large number of bytes in chunks from the connection. This version tracks progress and displays progress
   * notes to the UI.
   * 
   * @return
   * @throws NetworkFailureException
   */
  protected byte[] readDataProgress(InputStream inputStream) throws NetworkFailureException
  {
    ByteArrayOutputStream bos;
    //		Variables used to determine percentage of read
    byte[] rest;
    //		Variables for progress updates
    int contentLen = 0;
    int readLen = 0;
    int c, val, lastVal;
    StringBuffer header = new StringBuffer();
    int initialBytes = totalBytes;
    val = 0;
    lastVal = 0;
    // Starting one second in the past lets the first percentage change pass the time check at
    // once.
    long lastTime = System.currentTimeMillis() - 1000;
    try
    {
      // The header line is read byte by byte up to the first '\n'. The newline is counted in the
      // byte totals but left out of the header text.
      while((c = inputStream.read()) != -1)
      {
        // Only the first header byte triggers the receiving status and its watchdog.
        if(initialBytes == totalBytes)
        {
          moveToRecievingStatus();
        }
        totalBytes++;
        inBytes++;
        if((char) c == '\n')
        {
          break;
        }
        else
        {
          header.append((char) c);
        }
      }
    }
    catch(IOException e)
    {
      throw new NetworkFailureException(ResourceManager.getString("networkUnexpectedError") + " (MC1200)\n" + e.toString());
    }

    //Parse the header
    readData = header.toString();
    Hashtable headers = new Hashtable();
    // The header is expected to look like "name?key=value&key=value". For
    // "x?content-length=2048&progress=true", contentLen becomes 2048.
    Vector uriAll = TextUtil.split(header.toString(), "?");

    //Split all the parms
    String parms = (String) uriAll.elementAt(1);
    Vector parmsAll = TextUtil.split(parms, "&");
    for(int i = 0; i < parmsAll.size(); i++)
    {
      Vector parmsOne = TextUtil.split((String) parmsAll.elementAt(i), "=");
      headers.put(parmsOne.elementAt(0), parmsOne.elementAt(1));
    }

    // Without a content-length key no percentage can be computed, so the read fails before any
    // body bytes are taken.
    if(!headers.containsKey("content-length"))
    {
      throw new NetworkFailureException(ResourceManager.getString("missingContLngth"));
    }
    contentLen = Integer.parseInt((String) headers.get("content-length"));

    //Set up to output to a array  and read through the stream
    bos = new ByteArrayOutputStream();
    rest = new byte[chunkSize];
    try
    {
      //Safe read on based on number of bytes read from stream.    
      while((c = inputStream.read(rest)) != -1)
      {
        bos.write(rest, 0, c);
        totalBytes += c;
        inBytes += c;
        // With contentLen 2048, after 512 bytes readLen gives 512 * 100 / 2048 = 25 percent.
        readLen += c;
        //Calcuate percentage read.
        val = readLen * 100 / contentLen;
        //	Only show updates when the percentage has changed and 1 second has expired since last update
        if(val > lastVal && (System.currentTimeMillis() - lastTime) > 1000)
        {
          lastVal = val;
          lastTime = System.currentTimeMillis();
        }
      }
    }
    catch(IOException e)
    {
      throw new NetworkFailureException(ResourceManager.getString("networkUnexpectedError") + " (ER1201)\n" + e.toString());
    }

    //		The rest is the message body
    readData = null;
    return bos.toByteArray();
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
    if(Application.getInstance() != null)
    {
      Application.getInstance().onNetworkRequest();
    }

    //Register on platforms that need it.
    if(ConfigurationManager.platform.get().equalsIgnoreCase("brew"))
    {
      // Only brew registers for application events, so only there can appEvent cancel a running
      // request.
      Application.registerEventListener(this);
    }

    if(listener == null)
    {
      // With no listener given, the request listens to itself so OnComplete still sets done.
      listener = this;
    }
    try
    {
      if(isCanceledOrErrorFound())
      {
        return;
      }
      // Each stage change is made under statusLock after checking for cancel, so a cancel or
      // timeout between stages stops the run. The return still passes through the finally block.
      synchronized(statusLock)
      {
        if(isCanceledOrErrorFound())
        {
          return;
        }
        status = STATUS_OPENING;
      }
      StartWatchDog(STATUS_OPENING, openTimeout);
      // All three connection attempts run under the single opening watchdog started above. It is
      // not restarted between tries, so they share one openTimeout.
      int tries = 0;
      //try the whole connection three times.
      while(true)
      {
        try
        {
          openConnection();
          break;
        }
        catch(NetworkFailureException e)
        {
          if(++tries < 3)
          {
            //try again and again
          }
          else
          {
            // After the third failure the exception reaches the Throwable handler below and
            // becomes STATUS_ERROR.
            throw e;
          }
        }
      }

      synchronized(statusLock)
      {
        if(isCanceledOrErrorFound())
        {
          return;
        }
        status = STATUS_SENDING;
      }
      StartWatchDog(STATUS_SENDING, sendIdleTimeout);
      if(isCanceledOrErrorFound())
      {
        return;
      }

      // Sending counts bytes into totalBytes, which keeps the send watchdog from firing while data
      // flows.
      writeData();

      //Now all information is sent, wait for the response.
      synchronized(statusLock)
      {
        if(isCanceledOrErrorFound())
        {
          return;
        }
        status = STATUS_WAITING_FOR_SERVER;
      }

      StartWatchDog(STATUS_WAITING_FOR_SERVER, serverProcessingIdleTimeout);
      if(isCanceledOrErrorFound())
      {
        return;
      }

      synchronized(statusLock)
      {
        if(isCanceledOrErrorFound())
        {
          return;
        }
        status = STATUS_WAITING_FOR_SERVER;
      }
      //Save the output to requestd data
      output = readData();
      if(isCanceledOrErrorFound())
      {
        return;
      }

      synchronized(statusLock)
      {
        if(isCanceledOrErrorFound())
        {
          return;
        }
        status = STATUS_SUCCESS;
      }
      //Call Cleanup()
      cleanUp();

    }
    catch(OutOfMemoryError e)
    {
      // The error is kept as a plain Exception carrying only the message. A request already
      // cancelled or failed keeps its first status and exception.
      if(!isCanceledOrErrorFound())
      {
        synchronized(statusLock)
        {
          if(isCanceledOrErrorFound())
          {
            return;
          }
          status = STATUS_ERROR;
        }
        exception = new Exception(e.getMessage());
      }
    }
    catch(Throwable e)
    {
      if(!isCanceledOrErrorFound())
      {
        synchronized(statusLock)
        {
          if(isCanceledOrErrorFound())
          {
            return;
          }
          status = STATUS_ERROR;
        }
        exception = new Exception(e.getMessage());
      }
    }
    finally
    {
      //Call Request completed
      watchdogTimer.cancel();
      try
      {
        if(listener != null && !timeoutReported)
        {
          listener.OnComplete(this);
        }
      }
      catch(Throwable ee)
      {
        Debug.logException(ee);
      }

      //					Call Cleanup() unless cancelled.
      synchronized(statusLock)
      {
        // cancel() has already called cleanUp, so it is not repeated for a cancelled request.
        if(status != STATUS_CANCELLED)
        {
          cleanUp();
        }
      }

      Application.removeEventListener(this);

      if(Application.getInstance() != null)
      {
        Application.getInstance().onNetworkComplete();
      }
    }
  }

  /**
   * Sets the chunk size to read from the stream in bytes. If this value is not set, a network adapter specific value
   * will be set for this adapter.
   * 
   * @param chunkSize
   */
  public void setChunkSize(int chunkSize)
  {
    this.chunkSize = chunkSize;
    // Values above 4096 are capped. For example, 10000 becomes 4096.
    if(chunkSize > MAX_CHUNK_SIZE)
    {
      this.chunkSize = MAX_CHUNK_SIZE;
    }
  }

  /**
   * @param input
   */
  public void setInput(byte[] input)
  {
    this.input = input;
  }

  /**
   * Sets the number of milliseconds of read inactivity allowed while reading data from the remote host.
   * 
   * @param receiveIdleTimeout
   *            the processIdleTimeout to set in milliseconds
   */
  public void setReceiveIdleTimeout(int receiveIdleTimeout)
  {
    this.receiveIdleTimeout = receiveIdleTimeout;
  }

  /**
   * Sets the number of milliseconds of send inactivity allowed while reading data from the remote host.
   * 
   * @param sendIdleTimeout
   *            the processIdleTimeout to set in milliseconds
   */
  public void setSendIdleTimeout(int sendIdleTimeout)
  {
    this.sendIdleTimeout = sendIdleTimeout;
  }

  /**
   * Sets the number of milliseconds of send inactivity allowed while reading data from the remote host.
   * 
   * @param serverProcessingIdleTimeout
   *            the processIdleTimeout to set in milliseconds
   */
  public void setServerProcessingIdleTimeout(int serverProcessingIdleTimeout)
  {
    this.serverProcessingIdleTimeout = serverProcessingIdleTimeout;
  }

  /**
   * Initiates the processing in a separate thread. The processing will cycle through opening, sending, waiting for, and receiving connections. When the process
   * is complete and <code>waitForCompletion</code> is set to false the specified NetworkIOListener will be called.
   * 
   * @param waitForCompletion
   *            if true, will hold the calling thread until the operation is complete or if false, will return the main thread immediately
   */
  public void start(boolean waitForCompletion)
  {
    if(waitForCompletion)
    {
      done = false;
      // The caller's listener is replaced by this request, so it is not notified. OnComplete on
      // this object sets done and ends the wait.
      listener = this;
      start();
      // The calling thread polls every 250 ms. Interrupts are swallowed, so only completion ends
      // the loop.
      while(!done)
      {
        try
        {
          Thread.sleep(250);
        }
        catch(InterruptedException e)
        {
        }
      }
      return;
    }
    else
    {
      start();
    }
  }

  /**
   * NON-BLOCKING SOCKET CODE
   * 
   * Subclass must try to write the request data specified in getInput(). This method will be called after a connection is established.
   */
  protected abstract void writeData() throws NetworkFailureException;

  /**
   * Writes data to the specified output. This will write the data progressively in chunks so that the connection does not time out for large data sets.
   * 
   * @param outputStream
   *            Stream to write data to.
   * @throws NetworkFailureException
   */
  protected void writeDataChunked(OutputStream outputStream) throws NetworkFailureException
  {
    int offset = 0;
    int percent, lastPercent = 0, len;
    while(offset < input.length)
    {
      // Chunks are chunkSize long except the last. For 600 bytes with chunkSize 255 they are 255,
      // 255 and 90.
      len = this.chunkSize;
      if(offset + len > input.length)
      {
        len = input.length - offset;
      }

      //			Write the stream
      try
      {
        outputStream.write(input, offset, len);
      }
      catch(IOException e)
      {
        throw new NetworkFailureException(ResourceManager.getString("networkUnexpectedError") + " (MC1102)\n" + e.getMessage());
      }
      try
      {
        // Flushing each chunk pushes the bytes out before the next write, so the counters and the
        // send watchdog follow real progress.
        outputStream.flush();
      }
      catch(IOException e)
      {
        throw new NetworkFailureException(ResourceManager.getString("networkUnexpectedError") + " (MC1103)\n" + e.getMessage());
      }
      offset += len;

      //			record the bytes going out
      outBytes += len;
      totalBytes += len;

      //			Update the percent
      percent = offset * 100 / input.length;
      if(percent > lastPercent)
      {
        lastPercent = percent;
      }
    }
    //allow input to be garbage collected
    input = null;
  }
}
