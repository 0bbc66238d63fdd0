package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.PackageFragment;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jdt.internal.ui.text.java.CompletionProposalCategory;
import org.eclipse.jdt.internal.ui.text.java.CompletionProposalComputerRegistry;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/*
 * The computer as Eclipse runs it: registered by plugin.xml, in a Java editor, against the NF
 * stand-in server. The server first holds nfdemo.Greeter and nfdemo.Counter; the workspace's NF
 * package nfdemo holds Greeter and Greeting.
 */
public class JavaCompletionProposalComputer2Test {
	
	/**
	 * "Gre" in m() is the prefix to complete, and the empty line in n() has no prefix. context()
	 * finds offsets by searching this string, so the editor's document must equal it.
	 */
	static final String SOURCE = "package plain;\npublic class Plain {\n\tvoid m() {\n\t\tGre\n\t}\n\tvoid n() {\n\t\t\n\t}\n}\n";
	/**
	 * The non-ASCII characters in the comment let the last test check that zipping keeps the
	 * file's UTF-8 text intact.
	 */
	static final String GREETING = "package nfdemo;\n// Gr\u00fc\u00dfe, 5 \u20ac\npublic class Greeting {}\n";
	static Process server;
	static JavaEditor editor;
	
	@BeforeAll
	public static void setUp() throws Exception{
		server = StandIn.start();
		File folder = Files.createTempDirectory("nfdemo").toFile();
		F.writeStringToFile(new File(folder, "Greeter.java"), "package nfdemo;\npublic class Greeter {}\n");
		F.writeStringToFile(new File(folder, "Counter.java"), "package nfdemo;\npublic class Counter {}\n");
		// The server now keeps one nfdemo zip. A later commit of the workspace's nfdemo replaces
		// it, which drops Counter from the list.
		F.upload("http://" + NFInfo.host + "/upload", F.zipFolder(folder.getPath()));
		
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("nf");
		// create fails if a project nf already exists, so the workspace must start without one.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Java nature makes JavaCore see nf as a Java project, so NFCore.commitNF walks it.
		description.setNatureIds(new String[]{JavaCore.NATURE_ID});
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		// src is the only source root, so nfdemo and plain become source package fragments.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[]{JavaCore.newSourceEntry(src.getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry()}, null);
		src.getFolder("nfdemo").create(true, true, null);
		src.getFolder("plain").create(true, true, null);
		src.getFile("nfdemo/Greeter.java").create(new F.StringStream("package nfdemo;\npublic class Greeter {}\n"), true, null);
		src.getFile("nfdemo/Greeting.java").create(new F.StringStream(GREETING), true, null);
		// nf.info makes nfdemo an NF package; plain has none and is never uploaded.
		src.getFile("nfdemo/nf.info").create(new F.StringStream("nfdemo\n"), true, null);
		src.getFile("plain/Plain.java").create(new F.StringStream(SOURCE), true, null);
		editor = (JavaEditor) JavaUI.openInEditor(JavaCore.create(src.getFile("plain/Plain.java")));
	}
	
	@AfterAll
	public static void tearDown() throws Exception{
		server.destroy();
		server.waitFor();
	}
	
	static JavaContentAssistInvocationContext context(String before){
		// The offset lies just past the first match of before in SOURCE. For "\t\tGre" that is
		// right after "Gre" in m(), so the prefix is "Gre".
		return new JavaContentAssistInvocationContext(editor.getViewer(), SOURCE.indexOf(before) + before.length(), editor);
	}
	
	/**
	 * The proposals of the plug-in's category, as the Java editor's content assist asks for them.
	 */
	static List<ICompletionProposal> propose(String before){
		// Going through the registry uses the computer that plugin.xml registers, not a new
		// instance.
		for(CompletionProposalCategory category : CompletionProposalComputerRegistry.getDefault().getProposalCategories()){
			if(category.getId().equals("test.nfProposalCategory")){
				return category.computeCompletionProposals(context(before), IDocument.DEFAULT_CONTENT_TYPE, new NullProgressMonitor());
			}
		}
		throw new AssertionError("the NF category is not registered");
	}
	
	static List<String> names(List<ICompletionProposal> proposals){
		// The cast fails if any proposal is not a MyLazyTypeCompletionProposal.
		return proposals.stream().map(p -> ((MyLazyTypeCompletionProposal) p).getQualifiedTypeName()).sorted().toList();
	}
	
	@Test
	public void proposesTheServersTypesThatStartWithThePrefix() throws Exception{
		List<ICompletionProposal> proposals = propose("\t\tGre");
		assertEquals(List.of("nfdemo.Greeter"), names(proposals));
		IDocument document = editor.getViewer().getDocument();
		// Applying the proposal replaces the typed "Gre" with "Greeter".
		proposals.get(0).apply(document);
		assertTrue(document.get().contains("\t\tGreeter\n"), document.get());
		// The other tests find their offsets in SOURCE, so the edit is undone here.
		document.set(SOURCE);
	}
	
	@Test
	public void proposesNothingWithoutPrefixOrServer(){
		// After "void n() {\n\t\t" the prefix is empty, and nothing is proposed.
		assertEquals(List.of(), propose("void n() {\n\t\t"));
		String host = NFInfo.host;
		// No server listens on port 1, so the request fails, and the computer must answer with an
		// empty list rather than throw. The finally block restores host, because StandIn and the
		// other tests read this static field.
		NFInfo.host = "127.0.0.1:1";
		try {
			assertEquals(List.of(), new JavaCompletionProposalComputer2().computeCompletionProposals(context("\t\tGre"), new NullProgressMonitor()));
		} finally {
			NFInfo.host = host;
		}
	}
	
	@Test
	public void contentAssistCommitsTheNFPackages() throws Exception{
		// Content assist through the registered category commits the NF packages first. The
		// server's nfdemo zip is then replaced, so it lists Greeter and Greeting, and Counter is
		// gone.
		propose("\t\tGre");
		assertEquals(List.of("nfdemo.Greeter", "nfdemo.Greeting"), StandIn.typesList());
		// A new computer reads the list again and offers both types that start with "Gre".
		assertEquals(List.of("nfdemo.Greeter", "nfdemo.Greeting"),
				names(new JavaCompletionProposalComputer2().computeCompletionProposals(context("\t\tGre"), new NullProgressMonitor())));
		// The registered computer read the list once, before the commit.
		assertEquals(List.of("nfdemo.Greeter"), names(propose("\t\tGre")));
		PackageFragment nfdemo = (PackageFragment) JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getFolder(new Path("/nf/src/nfdemo")));
		// zipFolder also takes a PackageFragment. Read as UTF-8, the zipped Greeting.java must
		// equal GREETING.
		try (ZipFile zip = new ZipFile(F.zipFolder(nfdemo))) {
			assertEquals(GREETING, new String(zip.getInputStream(zip.getEntry("Greeting.java")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
