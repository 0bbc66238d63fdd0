package test;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/*
 * Runs the NF stand-in server of stubs/ on the port of NFInfo.host, on a new empty folder.
 */
class StandIn {
	
	static Process start() throws Exception{
		// For "localhost:8080" this gives "8080". A host without a colon gives the whole string,
		// since indexOf returns -1.
		String port = NFInfo.host.substring(NFInfo.host.indexOf(':') + 1);
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", System.getProperty("nf.stub"),
				port, Files.createTempDirectory("nf").toString()).inheritIO().start();
		// typesList is polled up to 100 times, 200 ms apart, so the server gets about 20 seconds
		// to answer.
		for(int i = 0; i < 100; i++){
			try {
				typesList();
				return server;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IOException("the NF stand-in server did not start");
	}
	
	static List<String> typesList() throws IOException{
		return sorted(new String(F.getUrlStream("http://" + NFInfo.host + "/typeslist").readAllBytes()));
	}
	
	static List<String> sorted(String lines){
		// Empty lines are dropped, so an empty answer gives an empty list.
		return Arrays.stream(lines.split("\n")).filter(line -> !line.isEmpty()).sorted().toList();
	}
}
