// Stand-in for ksoap2's HttpTransportSE: posts an envelope over HttpURLConnection and reads the answer into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** Accepted from callers; this stand-in keeps no request/response dumps. */
    public boolean debug;

    /** timeout in milliseconds, for connecting and for reading the answer. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope with the given SOAPAction and parses the answer into envelope.bodyIn.
     * A Fault answer (HTTP 200 or 500) lands in bodyIn as a SoapFault; any other non-200 status
     * throws IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(buffer, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        byte[] request = buffer.toByteArray();

        envelope.bodyIn = null;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (status == HttpURLConnection.HTTP_OK) {
                envelope.parse(parser(in));
                return;
            }
            try {
                if (in != null) {
                    envelope.parse(parser(in));
                }
            } catch (XmlPullParserException notSoap) {
                envelope.bodyIn = null;
            }
            if (!(envelope.bodyIn instanceof SoapFault)) {
                envelope.bodyIn = null;
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
        XmlPullParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        return p;
    }
}
