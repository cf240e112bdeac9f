package com.lannobex.msgclub.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SendSmsDemo 
{
	public String sendSmsGet(String url, String authKey,String message , String senderId, String routeId,
			String mobileNo,String smsType, String scheduledTime ,String signature , String groupName) 
	{
		
		StringBuilder output = null;
		URL url1=null;
		String outputLine;
		
		//For Get API
		String strUrl= url+"?AUTH_KEY="+authKey+"&message="+message+"&senderId="+senderId+"&routeId="+routeId+
				"&mobileNos="+mobileNo+"&smsContentType="+smsType;
		if(groupName!=null && !groupName.equals(""))
			strUrl= strUrl+"&groupName="+groupName;
		if(scheduledTime!=null && !scheduledTime.equals(""))
			strUrl= strUrl+"&scheduleddate="+scheduledTime;
		if(signature!=null && !signature.equals(""))
			strUrl= strUrl+"&signature="+signature;
		
		
		        try 
		        {
		            url1 = new URL(strUrl);
		            
		      
		           
		            HttpURLConnection conn=(HttpURLConnection)url1.openConnection();
		            
		                
		               conn.setDoOutput(true);
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                System.out.println("OutPut===>>>"+output);
		                conn.disconnect();		               
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }
		        
		        return output == null ? null : output.toString();

	}
	
	

	public String sendSmsPost(String url, String authKey, String message, String senderId, String routeId,
			String mobileNo, String smsType, String scheduledTime, String signature ,String groupName) 
	{
		StringBuilder output = null;
		URL url1=null;
		String outputLine;
		String strUrl= url+"?AUTH_KEY="+authKey;
		
		StringBuffer data = new StringBuffer();
		String temp = message.replaceAll("\"", "\\\\\"");
		data.append("{ \"smsContent\": \"" + temp + "\",");
		data.append("\"routeId\":\"" + routeId + "\",");
		data.append("\"mobileNumbers\":\"" + mobileNo + "\",");
		data.append("\"senderId\":\"" + senderId + "\",");
		data.append("\"signature\":\"" + "" + "\",");
		data.append("\"smsContentType\":\"" + smsType + "\"");
		if(groupName!=null && !groupName.equals(""))
			data.append(",\"groupName\":\"" + groupName + "\"");
		if(scheduledTime!=null && !scheduledTime.equals(""))
			data.append(",\"scheduleddate\":\"" + scheduledTime + "\"");
		if(signature!=null && !signature.equals(""))
			data.append(",\"signature\":\"" + signature + "\"");
		//Post JSON API
		data.append("}");

		System.out.println("Data ===>>>"+data);

		        try 
		        {
		            url1 = new URL(strUrl);
		            
		  
		            
		            HttpURLConnection conn=(HttpURLConnection)url1.openConnection();
		            
		               conn.setDoOutput(true);
		               conn.setRequestProperty("Content-Type", "application/json");
		               OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		                wr.write(data.toString());
		                wr.flush();
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                System.out.println("OutPut===>>>"+output);
		                conn.disconnect();
		               
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }

		        
		        return output == null ? null : output.toString();
	
	}

	
	
	
	
	public String sendSmsXml(String url, String authKey, String message, String senderId, String routeId,
			String mobileNo, String smsType, String scheduledTime, String signature ,String groupName) {
		StringBuilder output = null;
		
		URL url1=null;
		String outputLine;
		
		String strUrl= url;
	
		
		
		//Post XML API
		StringBuffer data= new StringBuffer();
		data.append("<Sms>");
		data.append("<AUTH_KEY>" + authKey + "</AUTH_KEY>");
		data.append("<smsContent>" + message + "</smsContent>");
		data.append("<senderId>" + senderId + "</senderId>");
		data.append("<routeId>" + routeId + "</routeId>");
		data.append("<smsContentType>" + smsType + "</smsContentType>");
		data.append("<groupName>" + groupName + "</groupName>");
		data.append("<signature>" + signature + "</signature>");
		data.append("<scheduleddate>" + scheduledTime + "</scheduleddate>");
		data.append("<mobileNumbers>" + mobileNo + "</mobileNumbers>");
		data.append("</Sms>");
		System.out.println("Data ===>>>"+data);
		        try 
		        {
		            url1 = new URL(strUrl);
		         
		           
		            HttpURLConnection conn=(HttpURLConnection)url1.openConnection();
		            
		               conn.setDoOutput(true);
		               conn.setRequestProperty("Content-Type", "application/xml");
		                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		                wr.write(data.toString());

		               
		                wr.flush();
		                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		                output = new StringBuilder();

		                while ((outputLine = br.readLine()) != null) 
		                {
		                    output.append(outputLine);
		                }
		                System.out.println("OutPut===>>>"+output);
		                conn.disconnect();
		               
		               
		               
		              
		            
		            
		       }
		        catch (MalformedURLException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        } 
		        catch (IOException e) 
		        {

		            System.out.println("Error===>>>"+e);

		        }

		        
		        return output == null ? null : output.toString();
	
		
		
	}

}
