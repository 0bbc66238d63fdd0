package test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

public class FTest {
	
	@Test
	public void stringHelpers(){
		assertEquals(List.of("a", "", "b"), F.explode("a,,b", ","));
		assertEquals("a, b", F.join(List.of("a", "b"), ", "));
		assertEquals("a-b", F.join(new String[]{"a", "b"}, "-"));
		assertEquals("abab", F.repeat("ab", 2));
		// A negative count gives an empty string, not an exception.
		assertEquals("", F.repeat("ab", -1));
		assertEquals("[a, b], [c]", F.ar2String(new String[][]{{"a", "b"}, {"c"}}));
		// A key without a separator maps to "", and a value ends at the next "=": "k=v=w" gives k
		// to v, and "=w" is dropped.
		assertEquals(Map.of("a", "1", "b", "", "k", "v"), F.stringToMap("a=1&b&k=v=w", "&", "="));
		Object[] ar = {"a", "b", "c", "d", "e"};
		// Every second element from index 1 gives indexes 1 and 3, so "b" and "d". The next assert
		// checks that the input array is left unchanged.
		assertArrayEquals(new Object[]{"b", "d"}, F.getEach(ar, 2, 1));
		assertArrayEquals(new Object[]{"a", "b", "c", "d", "e"}, ar);
	}
	
	@Test
	public void fileNameHelpers(){
		// extension takes the text after the last dot and gives null without a dot. getFilename
		// takes the text before the first dot. getFileExtension gives "" rather than null.
		assertEquals("gz", F.extension("a.tar.gz"));
		assertNull(F.extension("README"));
		assertEquals("a", F.getFilename("a.b.c"));
		assertEquals("README", F.getFilename("README"));
		assertEquals("java", F.getFileExtension("Main.java"));
		assertEquals("", F.getFileExtension("README"));
	}
	
	@Test
	public void textInputOutput() throws Exception{
		File f = File.createTempFile("text", null);
		F.writeStringToFile(f, "old content");
		// The second write replaces the first. When the file is read back, each "\n" comes back as
		// "\r\n" and the final empty line is gone.
		F.writeStringToFile(f, "a\nb\n\n");
		assertEquals("a\r\nb\r\n", F.readFileToString(f));
		// readStream drops the line breaks altogether.
		assertEquals("ab", F.readStream(new F.StringStream("a\r\nb")));
	}
	
	@Test
	public void httpAgainstTheStandIn() throws Exception{
		Process server = StandIn.start();
		try {
			File folder = Files.createTempDirectory("nfhttp").toFile();
			F.writeStringToFile(new File(folder, "A.java"), "package nfhttp;\nclass A {}\n");
			F.writeStringToFile(new File(folder, "B.java"), "package nfhttp;\nclass B {}\n");
			List<String> types = List.of("nfhttp.A", "nfhttp.B");
			// The upload answer lists the zip's types in the order of its entries, so it is sorted
			// before the comparison.
			assertEquals(types, StandIn.sorted(F.upload("http://" + NFInfo.host + "/upload", F.zipFolder(folder.getPath()))));
			assertEquals(types, StandIn.typesList());
			File download = F.downloadFile("http://" + NFInfo.host + "/typeslist");
			// downloadFile saves the body in a file whose name ends in "part".
			assertTrue(download.getName().endsWith("part"));
			assertEquals(types, StandIn.sorted(Files.readString(download.toPath())));
		} finally {
			server.destroy();
			server.waitFor();
		}
	}
	
	@Test
	public void zipFolderZipsTheFilesFlat() throws Exception{
		File folder = Files.createTempDirectory("zip").toFile();
		F.writeStringToFile(new File(folder, "a.txt"), "1");
		F.writeStringToFile(new File(folder, "b.txt"), "2");
		try (ZipFile zip = new ZipFile(F.zipFolder(folder.getPath()))) {
			// The entry names carry no folder path, so the folder's files lie at the top level of
			// the zip.
			assertEquals(List.of("a.txt", "b.txt"), Collections.list(zip.entries()).stream().map(e -> e.getName()).sorted().toList());
			assertEquals("2", new String(zip.getInputStream(zip.getEntry("b.txt")).readAllBytes()));
		}
	}
	
	@Test
	public void workspaceRoot(){
		// Both getters must return the very same workspace root object.
		assertSame(ResourcesPlugin.getWorkspace().getRoot(), F.getRoot());
		assertSame(F.getRoot(), F.getWorkspaceRoot());
	}
}
