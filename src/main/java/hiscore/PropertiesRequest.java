/*
 * Fetches game properties from the hiscore service into a Properties object supplied by the
 * caller. fetch builds a signed query, then runs send on a new thread and returns before any
 * response arrives. The query carries game, version, an optional marketName and debug flag, and a
 * digest computed over every parameter before it.
 */
package hiscore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class PropertiesRequest extends HiscoreRequest {
	private Properties properties;
	private String marketName;
	private RequestListener listener2;

	public PropertiesRequest(URL url, String game, String version, String marketName, RequestContext context, Properties properties, RequestListener listener) {
		super(url, "/hiscore/getprops.php", game, version, listener);
		listener2 = null;
		this.marketName = marketName;
		this.properties = properties;
	}

	private boolean buildQuery() {
		boolean rv = false;
		try {
			StringBuffer query = new StringBuffer();
			query.append("game=" + this.game);
			query.append("&version=" + this.version);
			if (this.marketName != null)
				query.append("&marketName=" + this.marketName);
			query.append("&hashid=2");
			if (this.debug)
				query.append("&debug=" + this.debug);

			String digest = signature(query.toString());
			query.append("&digest=" + digest);

			if (this.listener2 != null)
				this.listener2.debug("query=" + query);
			setQuery(query.toString());
			rv = true;
		} catch (Exception e) {
			rv = false;
			if (listener2 != null)
				listener2.error(e);
		}
		return rv;
	}

	@Override
	void readResponse(InputStream is) throws IOException {
		this.properties.load(is);
		if (listener2 != null)
			listener2.debug("Read properties_size=" + this.properties.size());
	}
	
	/**
	 * True only means that the query was built and the thread started. The outcome of send is not
	 * reported here, and properties fills in asynchronously once readResponse runs.
	 */
	public synchronized boolean fetch(){
		boolean rv = false;
		if (buildQuery()) {
			Thread thread = new Thread(new Runnable() {
			    @Override
			    public void run() {
					PropertiesRequest.this.send();
			    }
			});
			thread.start();
			rv = true;
		}
		return rv; 
	}
	
}
