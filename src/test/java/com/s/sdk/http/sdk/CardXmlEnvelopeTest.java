/*
 * Round-trips an AuthRequest through buildXml and AbstractResponse.parseResponse. It checks the
 * head, checks that the package name does not appear in the XML, and checks that the body parses
 * back to the same values. It also checks that changing one MAC character makes parsing throw.
 */
package com.s.sdk.http.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.s.app.xml.message.AbstractResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server message envelope: head, ciphered body and MAC written, then read back and checked. */
@RunWith(RobolectricTestRunner.class)
public class CardXmlEnvelopeTest {

    /**
     * Gives AbstractResponse the class to parse the body into.
     */
    static class AuthBodyReader extends AbstractResponse<AuthBody> {
        @Override
        protected Class<AuthBody> getBodyClass() {
            return AuthBody.class;
        }
    }

    @Test
    public void writtenAndReadBack() throws Exception {
        String xml = new AuthRequest("cn.example.app", "ab12", "").buildXml();
        assertTrue(xml, xml.startsWith("<AppData type=\"Request\" ><Head><Version>1.0</Version>"));
        assertTrue(xml, xml.contains("<CmdType>9906</CmdType>"));
        // The package name must not appear in plain text, which shows the body was ciphered.
        assertTrue(xml, !xml.contains("cn.example.app"));

        AuthBodyReader reader = new AuthBodyReader();
        reader.parseResponse(xml);
        assertEquals("9906", reader.getHead().getCmdType());
        assertEquals("cn.example.app", reader.getData().getSdk().getPackageName());
        assertEquals("ab12", reader.getData().getSdk().getPackageSign());
    }

    @Test
    public void wrongMacRejected() throws Exception {
        String xml = new AuthRequest("cn.example.app", "ab12", "").buildXml();
        // Sets the first MAC character to 0, or to 1 when it already is 0, so the MAC always
        // differs.
        String bad = xml.replaceFirst("<Mac>.", "<Mac>" + (xml.contains("<Mac>0") ? "1" : "0"));
        try {
            new AuthBodyReader().parseResponse(bad);
            // AssertionError is not an Exception, so it escapes the catch below and fails the
            // test.
            throw new AssertionError("tampered MAC accepted");
        } catch (Exception e) {
            assertEquals("MAC ERROR!", e.getMessage());
        }
    }
}
