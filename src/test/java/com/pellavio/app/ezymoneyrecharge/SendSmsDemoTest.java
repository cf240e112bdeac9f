/*
 * Sends one message each by SendSmsDemo's GET, POST and XML methods to the gateway set in the
 * app's string resources. Each reply must contain "responseCode":"3001". The gateway's log must
 * then hold the three messages in order, with their text unchanged.
 */
package com.pellavio.app.ezymoneyrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannobex.msgclub.test.SendSmsDemo;

import org.junit.Test;

import java.util.List;

// SendSmsDemo's three forms, to the gateway that the app's settings name
public class SendSmsDemoTest extends AppTest {

    @Test
    public void getPostAndXmlFormsReachTheGateway() throws Exception {
        SendSmsDemo sms = new SendSmsDemo();
        String url = context.getString(R.string.sms_url), key = context.getString(R.string.sms_auth_key);
        String sender = context.getString(R.string.sms_sender_id), route = context.getString(R.string.sms_route_id);
        // The size is taken first, so only these three messages are compared.
        long size = smsLogSize();

        // The "&", "+" and "=" must arrive as typed, as the log comparison below checks.
        String get = sms.sendSmsGet(url, key, "Hello & welcome, 1+1=2", sender, route, "9000000001", "english", null, null, null);
        // The quotation marks must survive the POST form and reach the log unchanged.
        String post = sms.sendSmsPost(url, key, "Say \"hi\" by JSON", sender, route, "9000000002", "english", null, null, null);
        String xml = sms.sendSmsXml(url, key, "Hello by XML", sender, route, "9000000003", "english", null, null, null);

        for (String reply : new String[] {get, post, xml}) {
            assertTrue(reply, reply.contains("\"responseCode\":\"3001\""));
        }
        // The order of the log entries matches the order of the three calls.
        assertEquals(List.of("9000000001\tHello & welcome, 1+1=2", "9000000002\tSay \"hi\" by JSON", "9000000003\tHello by XML"),
                smsSince(size));
    }
}
