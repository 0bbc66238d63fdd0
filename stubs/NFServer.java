/*
 * A stand-in for the NF server, which can't be had: it serves just the two calls the plug-in
 * makes. Run it as "java stubs/NFServer.java <port> <folder>"; it listens on 127.0.0.1.
 *
 * POST /upload: a multipart/form-data request whose part "file" is a zip of a package's sources
 * (one "X.java" entry a type, then "nf.info"). The zip is kept in the folder as
 * "<package>.zip", the package read from the sources' package declaration, so a later upload of
 * the same package replaces it. The answer is the zip's types, one a line.
 * GET /typeslist: every type of every kept zip, one fully qualified name a line.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NFServer {
	
	static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
	static File folder;
	
	public static void main(String[] args) throws IOException{
		folder = new File(args[1]);
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/typeslist", exchange -> {
			List<String> types = new ArrayList<String>();
			for(File zip : folder.listFiles((dir, name) -> name.endsWith(".zip"))){
				types.addAll(types(Files.readAllBytes(zip.toPath()), null));
			}
			answer(exchange, 200, types);
		});
		server.createContext("/upload", exchange -> {
			byte[] zip = filePart(exchange);
			String[] pack = new String[1];
			List<String> types = zip == null ? null : types(zip, pack);
			if(types == null || pack[0] == null){
				answer(exchange, 400, List.of("no zip of a package in part \"file\""));
				return;
			}
			Files.write(new File(folder, pack[0] + ".zip").toPath(), zip);
			answer(exchange, 200, types);
		});
		server.start();
		System.out.println("NF stand-in server on 127.0.0.1:" + args[0] + ", keeping " + folder);
	}
	
	/**
	 * The types of a zip: its package plus each ".java" entry's name less ".java". The package
	 * goes into pack[0] when pack is given.
	 */
	static List<String> types(byte[] zip, String[] pack) throws IOException{
		List<String> names = new ArrayList<String>();
		String packageName = null;
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for(ZipEntry entry; (entry = in.getNextEntry()) != null;){
			if(entry.getName().endsWith(".java")){
				names.add(entry.getName().substring(0, entry.getName().length() - 5));
				Matcher m = PACKAGE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				if(m.find()){
					packageName = m.group(1);
				}
			}
		}
		if(pack != null){
			pack[0] = packageName;
		}
		List<String> types = new ArrayList<String>();
		for(String name : names){
			types.add(packageName == null ? name : packageName + "." + name);
		}
		return types;
	}
	
	/**
	 * The bytes of the multipart part named "file", or null.
	 */
	static byte[] filePart(HttpExchange exchange) throws IOException{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		if(type == null || !type.contains("boundary=")){
			return null;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for(String part : body.split(Pattern.quote(boundary))){
			int end = part.indexOf("\r\n\r\n");
			if(end != -1 && part.substring(0, end).contains("name=\"file\"")){
				String data = part.substring(end + 4);
				return data.substring(0, data.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}
	
	static void answer(HttpExchange exchange, int code, List<String> lines) throws IOException{
		byte[] body = String.join("\n", lines).concat(lines.isEmpty() ? "" : "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
