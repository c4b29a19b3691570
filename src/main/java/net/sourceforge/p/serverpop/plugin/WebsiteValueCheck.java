package net.sourceforge.p.serverpop.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class WebsiteValueCheck {
	/** Connect and read timeout of each fetch in milliseconds, so a stalled site can't hold the command thread. */
	static final int TIMEOUT = 5000;
	/**
	 * Returns the value from the first line containing contains. Both markers are regular
	 * expressions because split is used. I/O errors and a missing marker come back as message text
	 * rather than exceptions.
	 */
	protected static String getWebpageValue(String web,String contains, String endSplit){
		String line="";
		try {
   		    URLConnection cnx = new URL(web).openConnection();
   		    cnx.setRequestProperty("user-agent", "Opera/9.0");
   		    cnx.setConnectTimeout(TIMEOUT);
   		    cnx.setReadTimeout(TIMEOUT);
   		    try (BufferedReader reader = new BufferedReader(
   		            new InputStreamReader(cnx.getInputStream()))) {
	   		    while((line = reader.readLine()) != null) {
	   		           if (line.contains(contains))
	   		           {
	   		               String[] couple = line.split(contains);
	   		               // Each pass overwrites line, so the text after the last marker on that line
	   		               // wins. E.g. {"views":"12","v_today":"3"} with "views":" gives 12.
	   		               for(int i = 0; i < couple.length; i++) {
	   		                   line = couple[i].split(endSplit)[0];
   		            
	   		               }
	   		               return line;
	   		           }
	   		       }       
   		    }
   		    return "Encoded String doesn't contain this";
      		}catch(ConnectException e){
      			e.printStackTrace();
      		  	return "URL is down";
      		}catch(MalformedURLException e){
      			e.printStackTrace();
      			return "invalid URL";
      		}catch(IOException e){
      			e.printStackTrace();
      			return "IOException";
      		}
	}
	/**
	 * StringTokenizer treats token as a set of delimiter characters, not a whole string. index must
	 * stay below 20, the array size. Returns the (index+1)th token counted across matching lines, or
	 * "Unknown Error" if the page ends first.
	 */
	protected static String getWebpageValueByToken(String web,String token,int index) {
		String line = null;
		try {
			URLConnection cnx = new URL(web).openConnection();
			cnx.setConnectTimeout(TIMEOUT);
			cnx.setReadTimeout(TIMEOUT);
		 	try (BufferedReader reader = new BufferedReader(
			new InputStreamReader(cnx.getInputStream()))) {
				String[] tokens = new String[20];
				// token index keeps counting across all matching lines
				int i = 0;
			 	while ((line = reader.readLine()) != null ) {
				    if(line.contains(token)){
					    StringTokenizer st = new StringTokenizer(line,token);
						while (st.hasMoreElements()){
							tokens[i] = st.nextToken();
							i++;
							if(tokens[index]!=null){
								return tokens[index];
							}
						}
				    }
				}
			}
			}catch(ConnectException e){
  				e.printStackTrace();
  				return "Minestatus URL is down";
  			}catch(MalformedURLException e){
  			  	e.printStackTrace();
  			  	return "Invalid URL";
  			}catch (IOException e){
  				e.printStackTrace();
  				return "IOException";
  			}
		return "Unknown Error";	
	}
}
