/*
 * Sends an SMS request to an endpoint supplied by the caller, in one of three shapes. The shapes
 * are a GET with every field URL-encoded in the query string, a POST with a JSON body, and a POST
 * with an XML body. Each public method builds its request text with one of the private escapers
 * (encode, json or xml), opens an HttpURLConnection, reads the whole response into one string and
 * disconnects in a finally block. The optional fields (group name, scheduled time and signature)
 * are added only when they are non-null and non-empty. Calls share no state, and errors are
 * printed rather than thrown.
 */
package com.lannobex.msgclub.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SendSmsDemo 
{
	/**
	 * Returns the response body, or null when the URL cannot be parsed or the connection fails
	 * before reading starts. A status of 400 or more makes getInputStream throw, so that case also
	 * yields null.
	 */
	public String sendSmsGet(String url, String authKey,String message , String senderId, String routeId,
			String mobileNo,String smsType, String scheduledTime ,String signature , String groupName) 
	{
		
		StringBuilder output = null;
		URL url1=null;
		HttpURLConnection conn=null;
		String outputLine;
		
		//For Get API
		String strUrl= url+"?AUTH_KEY="+encode(authKey)+"&message="+encode(message)+"&senderId="+encode(senderId)+"&routeId="+encode(routeId)+
				"&mobileNos="+encode(mobileNo)+"&smsContentType="+encode(smsType);
		if(groupName!=null && !groupName.equals(""))
			strUrl= strUrl+"&groupName="+encode(groupName);
		if(scheduledTime!=null && !scheduledTime.equals(""))
			strUrl= strUrl+"&scheduleddate="+encode(scheduledTime);
		if(signature!=null && !signature.equals(""))
			strUrl= strUrl+"&signature="+encode(signature);
		
		
		        try 
		        {
		            url1 = new URL(strUrl);
		            
		      
		           
		            conn=(HttpURLConnection)url1.openConnection();
		            
		                
		               conn.setDoOutput(true);
		                // Asking for the input stream is what sends the request. readLine drops
		                // line terminators, so a multi-line body comes back joined into one line.
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                // The builder is created only once a response stream exists. An exception
		                // before this point leaves output null, while a failure during reading
		                // returns the lines read so far.
		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                br.close();
		                System.out.println("OutPut===>>>"+output);
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }
		        finally
		        {
		            // conn stays null when the URL cannot be parsed, hence the check before
		            // disconnecting.
		            if(conn!=null)
		                conn.disconnect();
		        }
		        
		        return output == null ? null : output.toString();

	}
	
	

	/**
	 * Puts the auth key in the query string and the other fields in a JSON object. The return
	 * value follows the same rules as sendSmsGet.
	 */
	public String sendSmsPost(String url, String authKey, String message, String senderId, String routeId,
			String mobileNo, String smsType, String scheduledTime, String signature ,String groupName) 
	{
		StringBuilder output = null;
		URL url1=null;
		HttpURLConnection conn=null;
		String outputLine;
		String strUrl= url+"?AUTH_KEY="+authKey;
		
		StringBuffer data = new StringBuffer();
		// Values pass through json so that quotes or control characters cannot end the string
		// early; a message say "hi" is written as say \"hi\".
		data.append("{ \"smsContent\": \"" + json(message) + "\",");
		data.append("\"routeId\":\"" + json(routeId) + "\",");
		data.append("\"mobileNumbers\":\"" + json(mobileNo) + "\",");
		data.append("\"senderId\":\"" + json(senderId) + "\",");
		data.append("\"signature\":\"" + "" + "\",");
		// This entry has no trailing comma, so each optional field that follows starts with its
		// own comma, and the closing brace can be appended unconditionally.
		data.append("\"smsContentType\":\"" + json(smsType) + "\"");
		if(groupName!=null && !groupName.equals(""))
			data.append(",\"groupName\":\"" + json(groupName) + "\"");
		if(scheduledTime!=null && !scheduledTime.equals(""))
			data.append(",\"scheduleddate\":\"" + json(scheduledTime) + "\"");
		if(signature!=null && !signature.equals(""))
			data.append(",\"signature\":\"" + json(signature) + "\"");
		//Post JSON API
		data.append("}");

		System.out.println("Data ===>>>"+data);

		        try 
		        {
		            url1 = new URL(strUrl);
		            
		  
		            
		            conn=(HttpURLConnection)url1.openConnection();
		            
		               conn.setDoOutput(true);
		               conn.setRequestProperty("Content-Type", "application/json");
		               // OutputStreamWriter without a charset argument encodes with the platform
		               // default charset. Closing the writer before calling getInputStream
		               // completes the request body.
		               OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		                wr.write(data.toString());
		                wr.flush();
		                wr.close();
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                br.close();
		                System.out.println("OutPut===>>>"+output);
		               
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }
		        finally
		        {
		            if(conn!=null)
		                conn.disconnect();
		        }

		        
		        return output == null ? null : output.toString();
	
	}

	
	
	
	
	/**
	 * Posts every field, the auth key included, inside one Sms element to the URL exactly as
	 * given. Results follow the same rules as sendSmsGet.
	 */
	public String sendSmsXml(String url, String authKey, String message, String senderId, String routeId,
			String mobileNo, String smsType, String scheduledTime, String signature ,String groupName) {
		StringBuilder output = null;
		
		URL url1=null;
		HttpURLConnection conn=null;
		String outputLine;
		
		String strUrl= url;
	
		
		
		//Post XML API
		StringBuffer data= new StringBuffer();
		data.append("<Sms>");
		data.append("<AUTH_KEY>" + xml(authKey) + "</AUTH_KEY>");
		data.append("<smsContent>" + xml(message) + "</smsContent>");
		data.append("<senderId>" + xml(senderId) + "</senderId>");
		data.append("<routeId>" + xml(routeId) + "</routeId>");
		data.append("<smsContentType>" + xml(smsType) + "</smsContentType>");
		if(groupName!=null && !groupName.equals(""))
			data.append("<groupName>" + xml(groupName) + "</groupName>");
		if(signature!=null && !signature.equals(""))
			data.append("<signature>" + xml(signature) + "</signature>");
		if(scheduledTime!=null && !scheduledTime.equals(""))
			data.append("<scheduleddate>" + xml(scheduledTime) + "</scheduleddate>");
		// mobileNumbers is written last, after the optional elements, so the element order differs
		// from the JSON form.
		data.append("<mobileNumbers>" + xml(mobileNo) + "</mobileNumbers>");
		data.append("</Sms>");
		System.out.println("Data ===>>>"+data);
		        try 
		        {
		            url1 = new URL(strUrl);
		         
		           
		            conn=(HttpURLConnection)url1.openConnection();
		            
		               conn.setDoOutput(true);
		               conn.setRequestProperty("Content-Type", "application/xml");
		                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		                wr.write(data.toString());

		               
		                wr.flush();
		                wr.close();
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                br.close();
		                System.out.println("OutPut===>>>"+output);
		               
		               
		               
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }
		        finally
		        {
		            if(conn!=null)
		                conn.disconnect();
		        }

		        
		        return output == null ? null : output.toString();
	
		
		
	}

	/**
	 * String.valueOf turns null into the text null before encoding. Every Java platform must
	 * support UTF-8, so the IllegalStateException branch is not expected to run.
	 */
	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Escapes text for use inside a JSON string literal. A quote or backslash gets a leading
	 * backslash, and a character below 0x20 becomes a six-character unicode escape, so a newline
	 * (0x0a) becomes backslash u000a. All other characters, non-ASCII ones included, pass through
	 * unchanged.
	 */
	private static String json(String value)
	{
		StringBuilder out = new StringBuilder();
		for (char c : String.valueOf(value).toCharArray())
		{
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}

	/**
	 * The ampersand is replaced first so that entities produced by the later replacements are not
	 * escaped again; a<b becomes a&lt;b and not a&amp;lt;b.
	 */
	private static String xml(String value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
