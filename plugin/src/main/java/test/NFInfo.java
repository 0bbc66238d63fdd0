package test;

/*
 * Where the NF server is.
 */
public class NFInfo {
	
	/**
	 * The NF server's "host:port", from the system property nf.host.
	 */
	public static String host = System.getProperty("nf.host", "localhost:8080");
}
