/*
 * Base for HTTP requests to a hiscore service. Subclasses set a query, call send, and parse the
 * reply in readResponse. send resolves the path and optional query against the base URL, posts
 * form data when there is any, hands the response stream to readResponse, and reports progress and
 * IOExceptions to the listener. signature returns the MD5 hex digest of a fixed key followed by
 * the query, which subclasses append as a request signature.
 */
package hiscore;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HiscoreRequest {
	protected static String signature(String q) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		char[] key = new char[] {'S', 'A', 'L', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'}; 

		String k = new String(key);
		md.update(k.getBytes("UTF-8")); 
		md.update(q.getBytes("UTF-8"));
		byte raw[] = md.digest();
		String hash = toHex(raw);
		return hash;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; masking with 0xF drops sign
	 * extension, so byte -1 gives "ff".
	 */
	private static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<b.length;i++){
            sb.append(Character.forDigit((b[i]>>4)&0xF,16));
            sb.append(Character.forDigit(b[i]&0xF,16));
        }
        return sb.toString();
    }

	protected boolean debug;
	
	protected String game;
	protected String version;
	protected URL url;
	protected String path;
	private String query = null;
	private String postData = null;
	protected RequestListener listener;
	
	public HiscoreRequest(URL url, String path, String game, String version, RequestListener listener){
		this.debug = false;
		this.url = url;
		this.path = path;
		this.game = game;
		this.version = version;
		this.listener = listener;
	}

	protected boolean send() {
		boolean rv = true;
		try {
			URL uri;
			if (query != null) {
				// A path that starts with a slash replaces the base URL's path under standard URL
				// resolution.
				uri = new URL(url, path + "?" + query );
			}
			else {
				uri = new URL(url, path);
			}
			if (listener != null) listener.debug("url: " + uri);
			HttpURLConnection connection = (HttpURLConnection) uri.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoInput( true );
			connection.setDoOutput(postData != null);
			// Redirects are not followed; timeouts are 6 seconds to connect and 12 seconds to
			// read.
			connection.setInstanceFollowRedirects( false );
			connection.setConnectTimeout( 6000 );
			connection.setReadTimeout( 12000 );
			connection.setUseCaches( false );
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8" );
			if (postData != null) {
				if (listener != null) listener.debug("postdata: " + postData);
				
				PrintWriter printout;
				printout = new PrintWriter(connection.getOutputStream());
				try {
					printout.print(postData);
				} finally {
					printout.close();
				}
			}
			InputStream is = connection.getInputStream();
			try {
				readResponse(is);
			} finally {
				is.close();
			}
			if (listener != null) listener.info("content-type: " + connection.getContentType() ); 
		} catch (IOException e) {
			rv = false;
			if (listener != null) listener.error(e);
		}
		return rv;
	}
	
	abstract void readResponse(InputStream is) throws IOException;

	
	protected void setQuery(String query){
		this.query = query;
	}
	
}
