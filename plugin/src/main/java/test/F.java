/*
 * Static helpers for an Eclipse plugin: splitting and joining strings, reading streams and files,
 * zipping a folder or a Java package into a temp file, HTTP download and multipart upload, and
 * looking up the workspace root. Most string helpers build on explode, which splits on a literal
 * delimiter and always yields at least one piece; extension, getFilename, getFileExtension and the
 * map builders read its pieces by position. The class holds no state, so its methods can be called
 * in any order, and callers own the temp files and streams they get back.
 */
package test;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/*
 * The base Functions.
 */
public class F {
	
	/**
	 * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name with no dot is one
	 * piece and gives null, and "a." gives the empty string.
	 */
	public static String extension(String path){
		ArrayList<String> ar = explode(path, ".");
		if(ar.size() > 1){
			return ar.get(ar.size()-1);
		}
		return null;
	}

	/**
	 * Splits s into entries on delimiter, then each entry into key and value on secondDelim, e.g.
	 * "a=1;b=2" with ";" and "=" gives {a=1, b=2}.
	 */
	public static HashMap<String,String> stringToMap(String s, String delimiter, String secondDelim){
		HashMap<String, String> res = new HashMap<String, String>();
	
		ArrayList<String> list = F.explode(s, delimiter);
		res = listToHashmap(list, secondDelim);
		return res;
	}
	/**
	 * Only the first two pieces count, so "a=1=2" stores "1"; an entry without the delimiter maps
	 * to "", and a repeated key keeps its last value because put overwrites.
	 */
	public static HashMap<String,String> listToHashmap(List<String> list, String delim){
		HashMap<String, String> res = new HashMap<String, String>();
	
		for(String s : list){
			ArrayList<String> row = F.explode(s, delim);
			if(row.size() >= 2){
				res.put(row.get(0), row.get(1));
			}
			else{
				res.put(row.get(0), "");
			}
		}
		return res;
	}	  
	
	/**
	 * A count of zero or less gives the empty string.
	 */
	public static String repeat(String s, int count){
		
		String res = "";
		for(int i=0; i<count; i++){
			res += s;
		}
		return res;
	}

	/**
	 * Each row goes through Arrays.toString before joining, e.g. {{"a","b"},{"c"}} gives "[a, b],
	 * [c]".
	 */
	public static String ar2String(String ar[][]){
		
		if(ar==null){
			return null; 
		}
		ArrayList<String> resar = new ArrayList<String>();
		for(int i=0; i<ar.length; i++){
			resar.add(Arrays.toString(ar[i]));
		}
		return join(resar,", ");
	}
	
	/**
	 * Returns the text before the first dot, e.g. "a.b.c" gives "a"; a name with no dot comes back
	 * unchanged.
	 */
	public static String getFilename(String nameWithExt)
	{
		ArrayList<String> nameAr = explode(nameWithExt,".");
		if(nameAr.size() < 2){
			return nameWithExt;
		}
		else
		{
			return nameAr.get(0);
		}
	}
	
	/**
	 * Returns the second dot-separated piece, so "a.b.c" gives "b" while extension gives "c"; with
	 * no dot the result is the empty string, not null.
	 */
	public static String getFileExtension(String nameWithExt)
	{
		ArrayList<String> nameAr = explode(nameWithExt,".");
		if(nameAr.size() < 2){
			return "";
		}
		else
		{
			return nameAr.get(1);
		}
	}
	
	/**
	 * Issues a GET with a 10 second read timeout and hands back the response body stream, which
	 * the caller must close.
	 */
	public static InputStream getUrlStream(String url) throws IOException{
		URL serverAddress = new URL(url);

		//set up out communications stuff
		HttpURLConnection connection = null;

		//Set up the initial connection
		connection = (HttpURLConnection)serverAddress.openConnection();
		connection.setRequestMethod("GET");
		connection.setDoOutput(true);
		connection.setReadTimeout(10000);

		connection.connect();
		
		return connection.getInputStream();
	}
	
	/**
	 * Serves the string's UTF-8 bytes one per read() call, with k as the index of the next byte. It
	 * returns -1 once every byte has been read.
	 */
	public static class StringStream extends InputStream {
		byte[] s;
		int k = 0;

		public StringStream(String s) {
			this.s = s.getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public int read() throws IOException {
			if (k >= s.length) {
				return -1;
			}
			// Masking with 0xff maps the signed byte into 0..255, so a byte 0xFF comes back as 255
			// and is not taken for the end-of-stream value -1.
			int res = s[k] & 0xff;
			k++;
			return res;
		}
	}	
	
	/**
	 * Decodes with the platform default charset; readLine strips line ends, so "a\nb" becomes
	 * "ab". On an IOException the trace is printed and the text read so far is returned.
	 */
	public static String readStream(InputStream stream){
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		
		String res = "";
		try {
			String line;
			while ((line = reader.readLine()) != null) 
			{
			   res += line;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return res;
	}	
	
	/**
	 * Appends "\r\n" after every line, the last included; Scanner.hasNext wants another token, so
	 * trailing whitespace-only lines are not copied.
	 */
	public static String readFileToString(File f) throws FileNotFoundException{
		Scanner r = new Scanner(f);
		String res = "";
		while(r.hasNext()){
			res += r.nextLine()+"\r\n";
		}
		r.close();
		return res;
	}	
	
	public static void writeStringToFile(File f, String s) throws FileNotFoundException{
		PrintWriter out = new PrintWriter(f);

		out.print(s);			
		out.close();	
	}	
	
	/*
	 * list to string join: a,b,c with glue ", " to "a, b, c"
	 */
	public static String join(List<String> list, String glue){
		String res = "";
		// k tracks the position of s so the glue goes between items and never after the last; an
		// empty list gives "".
		int k=0;
		if(list.size() > 0) {
			for(String s: list){
				res += s;
				if(k != list.size()-1){
					res += glue;
				}
				k++;
			}
		}
		return res;
	}

	/*
	 * string array to string join: a,b,c with glue ", " to "a, b, c"
	 */
	public static String join(String[] ar, String glue){
		String res = "";
		for(int i=0; i<ar.length; i++){
			res += ar[i];
			if(i != ar.length-1){
				res += glue;
			}
		}
		return res;
	}	
	
	/**
	 * Takes every k-th element from offset on, e.g. seven elements with k 3 and offset 1 give
	 * indexes 1 and 4; k must be positive for the loop to advance.
	 */
	public static Object[] getEach(Object[] ar, int k, int offset){
		ArrayList<Object> res = new ArrayList<Object>();
		for(int i=offset; i<ar.length;i+=k){
			res.add(ar[i]);
		}
		return res.toArray();
	}
	
	/*
	 * Takes a folder and zips his files to a temp file.
	 */
	public static File zipFolder(String folder) throws IOException{
		// Each name listed in the folder becomes a flat entry named by that name alone, copied in
		// 1000-byte chunks into a fresh temp file.
		File inFolder = new File(folder);
		File outFile = File.createTempFile("tmp", null);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(outFile)));
		BufferedInputStream in = null;
		byte[] data = new byte[1000];
		String files[] = inFolder.list();
		// Iterate through the array of files, adding each to the ZIP file
		for (int i = 0; i < files.length; i++) {
			in = new BufferedInputStream(new FileInputStream(inFolder.getPath() + "/" + files[i]),
					1000);
			out.putNextEntry(new ZipEntry(files[i]));
			int count;
			while ((count = in.read(data, 0, 1000)) != -1) {
				out.write(data, 0, count);
			}
			in.close();
			out.closeEntry();
		}
		// Complete the ZIP file
		out.flush();
		// Closing the zip stream writes the archive's central directory; without it the temp file
		// would not be a readable zip.
		out.close();
		return outFile;
	}	
	
	
	/*
	 * Zips the compilation units of a package and its info file to a temp file.
	 */
	public static File zipFolder(PackageFragment packageFragment) throws IOException, JavaModelException{
		// Writes one entry per compilation unit, named by its element name and holding its source,
		// then a last entry for the info file from NFCore.getInfoFile under that file's name.
		IJavaElement[] compilationUnits = packageFragment.getCompilationUnits(); 
		
		File outFile = File.createTempFile("tmp", null);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(outFile)));
		BufferedInputStream in = null;
		byte[] data = new byte[1000];
		org.eclipse.core.internal.resources.File infoFile = NFCore.getInfoFile(packageFragment);
		
		for (IJavaElement element : compilationUnits) {
			CompilationUnit compilationUnit = (CompilationUnit) element;
			// The source passes through StringStream, which gives its UTF-8 bytes.
			String source = compilationUnit.getSource();			
			
			in = new BufferedInputStream(new StringStream(source),1000);
			out.putNextEntry(new ZipEntry(compilationUnit.getElementName()));
			
			int count;
			while ((count = in.read(data, 0, 1000)) != -1) {
				out.write(data, 0, count);
			}
			
			out.closeEntry();
		}

		// A CoreException from reading the info file is rethrown as JavaModelException so only the
		// two declared exception types escape.
		try
		{
			in = new BufferedInputStream(infoFile.getContents());
		} catch (CoreException e) {
			throw new JavaModelException(e);
		}				
		out.putNextEntry(new ZipEntry(infoFile.getName()));
		int count;
		while ((count = in.read(data, 0, 1000)) != -1) {
			out.write(data, 0, count);
		}
		out.closeEntry();
		out.flush();
		out.close();
		in.close();
		return outFile;
	}
	
	
	/**
	 * Reaches the root through ResourcesPlugin; getWorkspaceRoot reaches it through JavaPlugin.
	 */
	public static IWorkspaceRoot getRoot(){
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        
        return root;
	}	
	
	/*
	 * Upload a file to the server.
	 */
	public static String upload(String uri, File f) throws Exception{
		
		// Posts f over HTTP/1.1 as the single multipart part "file" with type "text/java"; the
		// response body is printed and returned, or null when there is no entity.
		System.out.println("upload");
		HttpClient httpclient = new DefaultHttpClient();
       
	    httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	    
	    HttpPost httppost = new HttpPost(uri);     
	    
	    MultipartEntity mpEntity = new MultipartEntity();
	    ContentBody cbFile = new FileBody(f, "text/java");
	    mpEntity.addPart("file", cbFile);

	    
	    httppost.setEntity(mpEntity);
	    HttpResponse response = httpclient.execute(httppost);

	    
	    HttpEntity resEntity = response.getEntity();

	    String res = null;
	    if (resEntity != null) {
	      res=EntityUtils.toString(resEntity);
	      System.out.println(res);
	    }
	    if (resEntity != null) {
	      resEntity.consumeContent();
	    }

	    // When HttpClient instance is no longer needed,
	    // shut down the connection manager to ensure
	    // immediate deallocation of all system resources
	    httpclient.getConnectionManager().shutdown(); 
	    return res;
	}	
	
	
	/**
	 * Cuts off the text before each delimiter occurrence until none remains, then adds the rest,
	 * so "a..b" with "." gives ["a", "", "b"]; the delimiter is matched literally, not as a regex.
	 */
	public static ArrayList<String> explode(String s, String delimiter){
		ArrayList<String> res = new ArrayList<String>();
		
		while(s.indexOf(delimiter) != -1){
			
			int delimPos = s.indexOf(delimiter);
			res.add(s.substring(0,delimPos));
			s = s.substring(delimPos+delimiter.length());
		}
		res.add(s);
		
		return res;
	}
	
	/*
	 * Get the workspace root.
	 */
	public static IWorkspaceRoot getWorkspaceRoot(){
		IWorkspaceRoot root =  JavaPlugin.getWorkspace().getRoot();
		
		return root;
	}
	
	/**
	 * Copies the URL's content in 1024-byte chunks into a new temp file with suffix "part" and
	 * returns that file to the caller.
	 */
	public static File downloadFile(String URI) throws MalformedURLException, IOException{
		BufferedInputStream in = new BufferedInputStream(new URL(URI).openStream());
	    File tmp = File.createTempFile("tmp", "part");
	    FileOutputStream fos = new FileOutputStream(tmp);
	    BufferedOutputStream bout = new BufferedOutputStream(fos,1024);
	    byte[] data = new byte[1024];
	    int count;
	    while ((count = in.read(data, 0, 1024)) != -1) {
	        bout.write(data, 0, count);
	    }
	    bout.close();
	    in.close();
	    
	    return tmp;	    
	}
	
}
