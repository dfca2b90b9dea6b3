/*
 * Bridges a JMF RTPConnector onto the collaboration connection. Outgoing packets are copied and
 * sent through the helper as RTPMessages, tagged with the helper's map resource id and a data or
 * control flag. Incoming packets are queued in one of two In streams, and each push prompts the
 * RTPManager's transfer handler to read one packet back. close ends both input streams. Buffer
 * sizes come from the helper.
 */
package nlk.synCollab.utils;

import java.io.IOException;
import java.util.Vector;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushSourceStream;
import javax.media.protocol.SourceTransferHandler;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;

import nlk.synCollab.messages.RTPMessage;

/**
 * Carries the RTP and RTCP packets of an RTPManager through the collaboration connection instead of
 * UDP sockets: each packet written goes out as an RTPMessage, and each RTPMessage that arrives is
 * handed to the RTPManager through the data or control input stream.
 */
public class RTPSocketConnector implements RTPConnector
{
    public RTPSocketConnector(RTPSocketHelper helper)
    {
        // Every write and size query goes through the helper, so a null one is refused here rather
        // than at first use.
        if (helper == null)
            throw new NullPointerException("helper");
        _helper = helper;
    }

    /** Hands an arrived packet to the RTPManager. */
    public void transferPacket(RTPMessage msg)
    {
        (msg.isControl() ? _controlIn : _dataIn).push(msg.getPacket());
    }

    public PushSourceStream getDataInputStream() throws IOException
    {
        return _dataIn;
    }

    public OutputDataStream getDataOutputStream() throws IOException
    {
        return _dataOut;
    }

    public PushSourceStream getControlInputStream() throws IOException
    {
        return _controlIn;
    }

    public OutputDataStream getControlOutputStream() throws IOException
    {
        return _controlOut;
    }

    public void close()
    {
        // Queued packets are not discarded: reads still return them, then -1 once each queue is
        // empty.
        _dataIn.push(null);
        _controlIn.push(null);
    }

    /**
     * The size is ignored; getReceiveBufferSize keeps reporting the helper's value.
     */
    public void setReceiveBufferSize(int size) throws IOException
    {
    }

    public int getReceiveBufferSize()
    {
        return _helper.getReceiveBufferSize();
    }

    public void setSendBufferSize(int size) throws IOException
    {
    }

    public int getSendBufferSize()
    {
        return _helper.getSendBufferSize();
    }

    /** -1: the RTPManager's default. */
    public double getRTCPBandwidthFraction()
    {
        return -1;
    }

    /** -1: the RTPManager's default. */
    public double getRTCPSenderBandwidthFraction()
    {
        return -1;
    }

    /** Sends each packet written as an RTPMessage. */
    private class Out implements OutputDataStream
    {
        Out(boolean control)
        {
            _control = control;
        }

        public int write(byte[] buffer, int offset, int length)
        {
            // The RTPMessage keeps this array after write returns, so the copy keeps it apart from
            // later changes to the caller's buffer; write(buf, 12, 160) sends buf[12..171].
            byte[] packet = new byte[length];
            System.arraycopy(buffer, offset, packet, 0, length);
            _helper.sendMultimediaMessage(new RTPMessage(_helper.getCmapResId(), packet, _control));
            // The whole write is always reported as done, since sending gives no count back.
            return length;
        }

        private final boolean _control;
    }

    /** Queues the arrived packets; the RTPManager reads one per transfer. A null packet ends it. */
    private static class In implements PushSourceStream
    {
        void push(byte[] packet)
        {
            SourceTransferHandler handler;
            // The handler is read under the lock but called outside it, because transferData reads
            // back through the synchronized read method.
            synchronized (this)
            {
                if (packet == null)
                    _ended = true;
                else
                    _packets.addElement(packet);
                handler = _handler;
            }
            // The null end marker wakes no handler; the ended state is seen on the next read or
            // endOfStream.
            if (handler != null && packet != null)
                handler.transferData(this);
        }

        public synchronized int read(byte[] buffer, int offset, int length) throws IOException
        {
            // 0 means no packet yet, while -1 is returned only after close and once the queue is
            // drained.
            if (_packets.isEmpty())
                return _ended ? -1 : 0;
            byte[] packet = (byte[]) _packets.remove(0);
            // Each read takes exactly one packet and never joins two; a 3000-byte packet read with
            // length 2048 yields 2048 bytes.
            int n = Math.min(length, packet.length);
            System.arraycopy(packet, 0, buffer, offset, n);
            return n;
        }

        public int getMinimumTransferSize()
        {
            return 2 * 1024;
        }

        public synchronized void setTransferHandler(SourceTransferHandler handler)
        {
            _handler = handler;
        }

        public ContentDescriptor getContentDescriptor()
        {
            return null;
        }

        public long getContentLength()
        {
            return LENGTH_UNKNOWN;
        }

        public synchronized boolean endOfStream()
        {
            return _ended && _packets.isEmpty();
        }

        public Object[] getControls()
        {
            return new Object[0];
        }

        public Object getControl(String type)
        {
            return null;
        }

        private final Vector _packets = new Vector();
        private SourceTransferHandler _handler;
        private boolean _ended;
    }

    private final RTPSocketHelper _helper;
    /**
     * Separate queues keep RTCP control packets apart from RTP data, as transferPacket routes them
     * by isControl.
     */
    private final In _dataIn = new In(), _controlIn = new In();
    private final OutputDataStream _dataOut = new Out(false), _controlOut = new Out(true);
}
